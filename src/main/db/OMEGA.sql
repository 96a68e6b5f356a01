-- Sample catalogue bundled as assets/OMEGA.db.
-- Build: rm -f src/main/assets/OMEGA.db && sqlite3 src/main/assets/OMEGA.db < src/main/db/OMEGA.sql
-- user_version must be at least R.integer.database_version, or OmegaSQLiteHelper copies the file
-- again on every open. watches_favorite is not created here: the app creates it on first use.
PRAGMA user_version = 1;
BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Read by position in OmegaSQLiteHelper.cursorToCollection: uid, name, image, sorting.
CREATE TABLE collections (
	_id INTEGER PRIMARY KEY,
	uid INTEGER NOT NULL,
	name TEXT NOT NULL,
	image TEXT NOT NULL,
	sorting TEXT NOT NULL
);
INSERT INTO collections (uid, name, image, sorting) VALUES (1, 'Meridian', 'watch_01.png', '1');
INSERT INTO collections (uid, name, image, sorting) VALUES (2, 'Tidewater', 'watch_13.png', '2');
INSERT INTO collections (uid, name, image, sorting) VALUES (3, 'Horizon', 'watch_17.png', '3');

-- image_thumb is looked up as a drawable after its extension is cut off.
CREATE TABLE sub_collections (
	_id INTEGER PRIMARY KEY,
	collection_uid INTEGER NOT NULL,
	sub_collection_uid INTEGER NOT NULL,
	name TEXT NOT NULL,
	sorting TEXT NOT NULL,
	image_watch TEXT NOT NULL,
	image_thumb TEXT NOT NULL
);
INSERT INTO sub_collections (collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (1, 11, 'Meridian Classic', '1', 'watch_01.png', 'watch_01_thumb.png');
INSERT INTO sub_collections (collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (1, 12, 'Meridian Slim', '2', 'watch_06.png', 'watch_06_thumb.png');
INSERT INTO sub_collections (collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (1, 13, 'Meridian Lady', '3', 'watch_09.png', 'watch_09_thumb.png');
INSERT INTO sub_collections (collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (2, 21, 'Tidewater Diver', '1', 'watch_13.png', 'watch_13_thumb.png');
INSERT INTO sub_collections (collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (3, 31, 'Horizon Pilot', '1', 'watch_17.png', 'watch_17_thumb.png');
INSERT INTO sub_collections (collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (3, 32, 'Horizon Field', '2', 'watch_21.png', 'watch_21_thumb.png');

CREATE TABLE sub_sub_collections (
	_id INTEGER PRIMARY KEY,
	sub_sub_collection_uid INTEGER NOT NULL,
	sub_collection_uid INTEGER NOT NULL,
	name TEXT NOT NULL,
	sorting TEXT NOT NULL,
	image_watch TEXT NOT NULL,
	image_thumb TEXT NOT NULL
);
INSERT INTO sub_sub_collections (sub_sub_collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (111, 11, 'Date 38 mm', '1', 'watch_01.png', 'watch_01_thumb.png');
INSERT INTO sub_sub_collections (sub_sub_collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (112, 11, 'Chronograph 42 mm', '2', 'watch_04.png', 'watch_04_thumb.png');
INSERT INTO sub_sub_collections (sub_sub_collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (131, 13, 'Petite 28 mm', '1', 'watch_09.png', 'watch_09_thumb.png');
INSERT INTO sub_sub_collections (sub_sub_collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (211, 21, 'Diver 300 m', '1', 'watch_13.png', 'watch_13_thumb.png');
INSERT INTO sub_sub_collections (sub_sub_collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (212, 21, 'Diver 600 m', '2', 'watch_16.png', 'watch_16_thumb.png');
INSERT INTO sub_sub_collections (sub_sub_collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (311, 31, 'Pilot GMT', '1', 'watch_17.png', 'watch_17_thumb.png');
INSERT INTO sub_sub_collections (sub_sub_collection_uid, sub_collection_uid, name, sorting, image_watch, image_thumb) VALUES (312, 31, 'Pilot Chronograph', '2', 'watch_19.png', 'watch_19_thumb.png');

-- The uid columns are INTEGER so that the quoted numbers in the app's WHERE clauses compare as
-- numbers. subsubcollection_uid is 0 and subsubcollection_name '' for a watch without a
-- sub-sub-collection. flagships holds the uid of the group the watch leads, or 0.
-- bracelet_name is lower case because the search lower-cases the chosen bracelet.
CREATE TABLE watches (
	_id INTEGER PRIMARY KEY,
	collection_uid INTEGER NOT NULL,
	collection_name TEXT NOT NULL,
	subcollection_uid INTEGER NOT NULL,
	subcollection_name TEXT NOT NULL,
	subsubcollection_uid INTEGER NOT NULL,
	subsubcollection_name TEXT NOT NULL,
	watch_uid INTEGER NOT NULL,
	flagships INTEGER NOT NULL,
	reference TEXT NOT NULL,
	reference_formatted TEXT NOT NULL,
	bracelet_name TEXT NOT NULL,
	caliber_name TEXT NOT NULL,
	caliber_description TEXT NOT NULL,
	caliber_power TEXT NOT NULL,
	movement_name TEXT NOT NULL,
	case_name TEXT NOT NULL,
	case_diameter TEXT NOT NULL,
	crystal_name TEXT NOT NULL,
	dial_name TEXT NOT NULL,
	size TEXT NOT NULL,
	watch_status TEXT NOT NULL,
	watch_feet TEXT NOT NULL,
	watch_meters TEXT NOT NULL,
	water_resistance TEXT NOT NULL,
	sorting INTEGER NOT NULL,
	image_watch TEXT NOT NULL,
	image_thumb TEXT NOT NULL,
	url_segment TEXT NOT NULL,
	gender TEXT NOT NULL
);
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1001, 1, 'Meridian', 11, 'Meridian Classic', 111, 'Date 38 mm', 1001, 111, '23113435203001', '231.13.43.52.03.001', 'steel bracelet', 'LX 210', 'Self-winding mechanical movement with date display', '50 hours', 'Automatic', 'Steel', '38', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Silver', 'Medium', 'new', '330', '100', '10 bar', 1, 'watch_01.png', 'watch_01_thumb.png', 'meridian-classic-date-38-mm-23113435203001', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1002, 1, 'Meridian', 11, 'Meridian Classic', 111, 'Date 38 mm', 1002, 0, '23110422101004', '231.10.42.21.01.004', 'leather strap', 'LX 210', 'Self-winding mechanical movement with date display', '50 hours', 'Automatic', 'Steel', '38', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Blue', 'Medium', 'current', '330', '100', '10 bar', 2, 'watch_02.png', 'watch_02_thumb.png', 'meridian-classic-date-38-mm-23110422101004', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1003, 1, 'Meridian', 11, 'Meridian Classic', 111, 'Date 38 mm', 1003, 0, '23112422101003', '231.12.42.21.01.003', 'leather strap', 'LX 210', 'Self-winding mechanical movement with date display', '50 hours', 'Automatic', 'Red gold', '38', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Silver', 'Medium', 'current', '330', '100', '10 bar', 3, 'watch_03.png', 'watch_03_thumb.png', 'meridian-classic-date-38-mm-23112422101003', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1004, 1, 'Meridian', 11, 'Meridian Classic', 112, 'Chronograph 42 mm', 1004, 0, '23112422101002', '231.12.42.21.01.002', 'steel bracelet', 'LX 330', 'Self-winding chronograph movement with column wheel', '60 hours', 'Automatic', 'Steel', '42', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Black', 'Large', 'new', '330', '100', '10 bar', 1, 'watch_04.png', 'watch_04_thumb.png', 'meridian-classic-chronograph-42-mm-23112422101002', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1005, 1, 'Meridian', 11, 'Meridian Classic', 112, 'Chronograph 42 mm', 1005, 0, '23153422202001', '231.53.42.22.02.001', 'leather strap', 'LX 330', 'Self-winding chronograph movement with column wheel', '60 hours', 'Automatic', 'Red gold', '42', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Silver', 'Large', 'current', '330', '100', '10 bar', 2, 'watch_05.png', 'watch_05_thumb.png', 'meridian-classic-chronograph-42-mm-23153422202001', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1006, 1, 'Meridian', 12, 'Meridian Slim', 0, '', 1006, 12, '23230442203001', '232.30.44.22.03.001', 'leather strap', 'LX 100', 'Quartz movement with end-of-life indicator', 'About 4 years (battery)', 'Quartz', 'Steel', '39', 'Flat scratch-resistant sapphire crystal', 'White', 'Medium', 'new', '100', '30', '3 bar', 1, 'watch_06.png', 'watch_06_thumb.png', 'meridian-slim-23230442203001', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1007, 1, 'Meridian', 12, 'Meridian Slim', 0, '', 1007, 0, '23330412101001', '233.30.41.21.01.001', 'leather strap', 'LX 100', 'Quartz movement with end-of-life indicator', 'About 4 years (battery)', 'Quartz', 'Yellow gold', '39', 'Flat scratch-resistant sapphire crystal', 'Silver', 'Medium', 'current', '100', '30', '3 bar', 2, 'watch_07.png', 'watch_07_thumb.png', 'meridian-slim-23330412101001', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1008, 1, 'Meridian', 12, 'Meridian Slim', 0, '', 1008, 0, '23258422104001', '232.58.42.21.04.001', 'steel bracelet', 'LX 100', 'Quartz movement with end-of-life indicator', 'About 4 years (battery)', 'Quartz', 'Steel', '36', 'Flat scratch-resistant sapphire crystal', 'Blue', 'Medium', 'current', '100', '30', '3 bar', 3, 'watch_08.png', 'watch_08_thumb.png', 'meridian-slim-23258422104001', 'L');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1009, 1, 'Meridian', 13, 'Meridian Lady', 131, 'Petite 28 mm', 1009, 0, '42535342055001', '425.35.34.20.55.001', 'steel and gold bracelet', 'LX 100', 'Quartz movement with end-of-life indicator', 'About 4 years (battery)', 'Quartz', 'Steel and red gold', '28', 'Flat scratch-resistant sapphire crystal', 'White mother-of-pearl', 'Small', 'new', '167', '50', '5 bar', 1, 'watch_09.png', 'watch_09_thumb.png', 'meridian-lady-petite-28-mm-42535342055001', 'L');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1010, 1, 'Meridian', 13, 'Meridian Lady', 131, 'Petite 28 mm', 1010, 0, '42527342063001', '425.27.34.20.63.001', 'steel bracelet', 'LX 100', 'Quartz movement with end-of-life indicator', 'About 4 years (battery)', 'Quartz', 'Steel', '28', 'Flat scratch-resistant sapphire crystal', 'Silver', 'Small', 'current', '167', '50', '5 bar', 2, 'watch_10.png', 'watch_10_thumb.png', 'meridian-lady-petite-28-mm-42527342063001', 'L');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1011, 1, 'Meridian', 13, 'Meridian Lady', 131, 'Petite 28 mm', 1011, 0, '42565342055008', '425.65.34.20.55.008', 'leather strap', 'LX 100', 'Quartz movement with end-of-life indicator', 'About 4 years (battery)', 'Quartz', 'Red gold', '28', 'Flat scratch-resistant sapphire crystal', 'White mother-of-pearl', 'Small', 'current', '167', '50', '5 bar', 3, 'watch_11.png', 'watch_11_thumb.png', 'meridian-lady-petite-28-mm-42565342055008', 'L');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1012, 1, 'Meridian', 13, 'Meridian Lady', 131, 'Petite 28 mm', 1012, 0, '42457372055003', '424.57.37.20.55.003', 'leather strap', 'LX 100', 'Quartz movement with end-of-life indicator', 'About 4 years (battery)', 'Quartz', 'Steel', '28', 'Flat scratch-resistant sapphire crystal', 'Blue', 'Small', 'current', '167', '50', '5 bar', 4, 'watch_12.png', 'watch_12_thumb.png', 'meridian-lady-petite-28-mm-42457372055003', 'L');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1013, 2, 'Tidewater', 21, 'Tidewater Diver', 211, 'Diver 300 m', 1013, 0, '31192445101003', '311.92.44.51.01.003', 'steel bracelet', 'LX 400', 'Self-winding movement with free-sprung balance', '55 hours', 'Automatic', 'Steel', '42', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Black', 'Large', 'new', '1000', '300', '30 bar', 1, 'watch_13.png', 'watch_13_thumb.png', 'tidewater-diver-diver-300-m-31192445101003', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1014, 2, 'Tidewater', 21, 'Tidewater Diver', 211, 'Diver 300 m', 1014, 0, '31130423001005', '311.30.42.30.01.005', 'rubber strap', 'LX 400', 'Self-winding movement with free-sprung balance', '55 hours', 'Automatic', 'Titanium', '42', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Blue', 'Large', 'current', '1000', '300', '30 bar', 2, 'watch_14.png', 'watch_14_thumb.png', 'tidewater-diver-diver-300-m-31130423001005', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1015, 2, 'Tidewater', 21, 'Tidewater Diver', 211, 'Diver 300 m', 1015, 0, '31130445101002', '311.30.44.51.01.002', 'rubber strap', 'LX 400', 'Self-winding movement with free-sprung balance', '55 hours', 'Automatic', 'Steel', '40', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Black', 'Large', 'current', '1000', '300', '30 bar', 3, 'watch_15.png', 'watch_15_thumb.png', 'tidewater-diver-diver-300-m-31130445101002', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1016, 2, 'Tidewater', 21, 'Tidewater Diver', 212, 'Diver 600 m', 1016, 0, '31193445199001', '311.93.44.51.99.001', 'rubber strap', 'LX 410', 'Self-winding movement with silicon balance spring', '60 hours', 'Automatic', 'Titanium', '45', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Orange', 'Large', 'new', '2000', '600', '60 bar', 1, 'watch_16.png', 'watch_16_thumb.png', 'tidewater-diver-diver-600-m-31193445199001', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1017, 3, 'Horizon', 31, 'Horizon Pilot', 311, 'Pilot GMT', 1017, 0, '43133412103001', '431.33.41.21.03.001', 'leather strap', 'LX 520', 'Self-winding movement with independent second time zone hand', '48 hours', 'Automatic', 'Steel', '41', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Black', 'Large', 'new', '330', '100', '10 bar', 1, 'watch_17.png', 'watch_17_thumb.png', 'horizon-pilot-pilot-gmt-43133412103001', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1018, 3, 'Horizon', 31, 'Horizon Pilot', 311, 'Pilot GMT', 1018, 0, '43253402102002', '432.53.40.21.02.002', 'textile strap', 'LX 520', 'Self-winding movement with independent second time zone hand', '48 hours', 'Automatic', 'Ceramic', '41', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Black', 'Large', 'current', '330', '100', '10 bar', 2, 'watch_18.png', 'watch_18_thumb.png', 'horizon-pilot-pilot-gmt-43253402102002', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1019, 3, 'Horizon', 31, 'Horizon Pilot', 312, 'Pilot Chronograph', 1019, 0, '12325272055005', '123.25.27.20.55.005', 'leather strap', 'LX 530', 'Self-winding chronograph movement with tachymeter scale', '52 hours', 'Automatic', 'Steel', '43', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Grey', 'Large', 'new', '330', '100', '10 bar', 1, 'watch_19.png', 'watch_19_thumb.png', 'horizon-pilot-pilot-chronograph-12325272055005', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1020, 3, 'Horizon', 31, 'Horizon Pilot', 312, 'Pilot Chronograph', 1020, 0, '12315272003001', '123.15.27.20.03.001', 'textile strap', 'LX 530', 'Self-winding chronograph movement with tachymeter scale', '52 hours', 'Automatic', 'Ceramic', '43', 'Domed scratch-resistant sapphire crystal with anti-reflective coating', 'Grey', 'Large', 'current', '330', '100', '10 bar', 2, 'watch_20.png', 'watch_20_thumb.png', 'horizon-pilot-pilot-chronograph-12315272003001', 'G');
INSERT INTO watches (_id, collection_uid, collection_name, subcollection_uid, subcollection_name, subsubcollection_uid, subsubcollection_name, watch_uid, flagships, reference, reference_formatted, bracelet_name, caliber_name, caliber_description, caliber_power, movement_name, case_name, case_diameter, crystal_name, dial_name, size, watch_status, watch_feet, watch_meters, water_resistance, sorting, image_watch, image_thumb, url_segment, gender) VALUES (1021, 3, 'Horizon', 32, 'Horizon Field', 0, '', 1021, 0, '12355312055001', '123.55.31.20.55.001', 'textile strap', 'LX 210', 'Self-winding mechanical movement with date display', '50 hours', 'Automatic', 'Bronze', '40', 'Flat scratch-resistant sapphire crystal', 'Green', 'Medium', 'new', '500', '150', '15 bar', 1, 'watch_21.png', 'watch_21_thumb.png', 'horizon-field-12355312055001', 'G');

CREATE TABLE functions (
	_id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	description TEXT NOT NULL
);
INSERT INTO functions (_id, name, description) VALUES (1, 'Date', 'Date shown in a window on the dial');
INSERT INTO functions (_id, name, description) VALUES (2, 'Chronograph', 'Stopwatch with pushers for start, stop and reset');
INSERT INTO functions (_id, name, description) VALUES (3, 'Small seconds', 'Seconds shown on a separate sub-dial');
INSERT INTO functions (_id, name, description) VALUES (4, 'GMT', 'Extra hand showing a second time zone');
INSERT INTO functions (_id, name, description) VALUES (5, 'Power reserve indicator', 'Hand showing how much energy is left in the mainspring');
INSERT INTO functions (_id, name, description) VALUES (6, 'Unidirectional rotating bezel', 'Bezel that turns one way only, for timing dives');
INSERT INTO functions (_id, name, description) VALUES (7, 'Helium escape valve', 'Valve that lets helium out during decompression');
INSERT INTO functions (_id, name, description) VALUES (8, 'Luminous hands and indexes', 'Hands and hour markers that glow in the dark');
INSERT INTO functions (_id, name, description) VALUES (9, 'Tachymeter scale', 'Scale on the bezel for reading speed over a known distance');
INSERT INTO functions (_id, name, description) VALUES (10, 'Moon phase', 'Disc showing the current phase of the moon');

-- watchid is watches._id and functionid is functions._id; a pair appears once.
-- watches._id equals watch_uid, so that a favourite's watch_uid finds its watch's functions.
CREATE TABLE functions_Links (
	_id INTEGER PRIMARY KEY,
	watchid INTEGER NOT NULL,
	functionid INTEGER NOT NULL,
	UNIQUE (watchid, functionid)
);
INSERT INTO functions_Links (watchid, functionid) VALUES (1001, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1001, 8);
INSERT INTO functions_Links (watchid, functionid) VALUES (1002, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1003, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1003, 3);
INSERT INTO functions_Links (watchid, functionid) VALUES (1004, 2);
INSERT INTO functions_Links (watchid, functionid) VALUES (1004, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1004, 9);
INSERT INTO functions_Links (watchid, functionid) VALUES (1005, 2);
INSERT INTO functions_Links (watchid, functionid) VALUES (1005, 9);
INSERT INTO functions_Links (watchid, functionid) VALUES (1006, 3);
INSERT INTO functions_Links (watchid, functionid) VALUES (1007, 10);
INSERT INTO functions_Links (watchid, functionid) VALUES (1008, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1009, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1010, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1011, 10);
INSERT INTO functions_Links (watchid, functionid) VALUES (1011, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1012, 3);
INSERT INTO functions_Links (watchid, functionid) VALUES (1013, 6);
INSERT INTO functions_Links (watchid, functionid) VALUES (1013, 7);
INSERT INTO functions_Links (watchid, functionid) VALUES (1013, 8);
INSERT INTO functions_Links (watchid, functionid) VALUES (1013, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1014, 6);
INSERT INTO functions_Links (watchid, functionid) VALUES (1014, 8);
INSERT INTO functions_Links (watchid, functionid) VALUES (1015, 6);
INSERT INTO functions_Links (watchid, functionid) VALUES (1015, 8);
INSERT INTO functions_Links (watchid, functionid) VALUES (1015, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1016, 6);
INSERT INTO functions_Links (watchid, functionid) VALUES (1016, 7);
INSERT INTO functions_Links (watchid, functionid) VALUES (1016, 8);
INSERT INTO functions_Links (watchid, functionid) VALUES (1017, 4);
INSERT INTO functions_Links (watchid, functionid) VALUES (1017, 1);
INSERT INTO functions_Links (watchid, functionid) VALUES (1018, 4);
INSERT INTO functions_Links (watchid, functionid) VALUES (1018, 8);
INSERT INTO functions_Links (watchid, functionid) VALUES (1019, 2);
INSERT INTO functions_Links (watchid, functionid) VALUES (1019, 9);
INSERT INTO functions_Links (watchid, functionid) VALUES (1019, 8);
INSERT INTO functions_Links (watchid, functionid) VALUES (1020, 2);
INSERT INTO functions_Links (watchid, functionid) VALUES (1020, 5);
INSERT INTO functions_Links (watchid, functionid) VALUES (1021, 8);
INSERT INTO functions_Links (watchid, functionid) VALUES (1021, 1);

-- Read by position: id, name, time, type, image, link; listed by video_order.
CREATE TABLE omega_video (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	time TEXT NOT NULL,
	type TEXT NOT NULL,
	image TEXT NOT NULL,
	link TEXT NOT NULL,
	video_order INTEGER NOT NULL
);
INSERT INTO omega_video (id, name, time, type, image, link, video_order) VALUES (1, 'Meridian Classic presentation', '2:14', 'Collection', 'watch_01.png', 'http://www.acmewatches.example/videos/meridian-classic', 1);
INSERT INTO omega_video (id, name, time, type, image, link, video_order) VALUES (2, 'Tidewater Diver under water', '3:05', 'Collection', 'watch_13.png', 'http://www.acmewatches.example/videos/tidewater-diver', 2);
INSERT INTO omega_video (id, name, time, type, image, link, video_order) VALUES (3, 'Inside the LX 520 movement', '1:48', 'Movement', 'watch_17.png', 'http://www.acmewatches.example/videos/lx-520', 3);

COMMIT;
