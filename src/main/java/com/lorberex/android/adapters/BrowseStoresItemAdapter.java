/*
 * Builds the rows of a store list, choosing per row between a full layout with image, distance and
 * opening hours, and a simpler layout, depending on whether the store has full-size images.
 * getView inflates a layout only when no row is recycled, caches its child views in a holder kept
 * as the row's tag, then fills text, visibility and per-button tags from the Store. Each button
 * shares one touch listener per kind that draws its own pressed state and, on release, reads the
 * view's tag to act: open an image pager, switch to a map fragment through the hosting
 * NavigationActivity, start a mail app, or hand a phone number to the listener. The mail path
 * saves the address in a field that sendTextEmail reads afterwards, and mail failures are reported
 * through the listener's noEmailAdressForThisStore.
 */
package com.lorberex.android.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.application.AsyncImageView;
import com.lorberex.android.objects.Store;
import com.lorberex.android.ui.NavigationActivity;
import com.lorberex.android.ui.PagerStoreImages;
import com.lorberex.android.ui.StoreLocatorMapFragment;

import java.util.List;

/**
 *         Create the views for the stores list
 */
public class BrowseStoresItemAdapter extends ArrayAdapter<Store> {
    /**
     * Passed together with the map fragment to
     * NavigationActivity.replaceCurrentFragmentWithFragment when a row's show-on-map button is
     * released.
     */
    public static final int STORES_MAP_POSITION = 53111;

    /**
     * The listener interface of the adapter.
     */
    public interface BrowseStoresItemAdapterListener {
        /**
         * Call this number.
         *
         * @param phoneNumber the phone number
         */
        public void callThisNumber(String phoneNumber);

        /**
         * No email adress for this store.
         */
        public void noEmailAdressForThisStore();
    }

    /**
     * The Class ViewHolder.
     */
    public static class ViewHolder {
        /**
         * The store name.
         */
        TextView storeName;

        /**
         * The store distance.
         */
        TextView storeDistance;

        /**
         * The store address.
         */
        TextView storeAddress;

        /**
         * The store phone.
         */
        TextView storePhone;

        /**
         * The store opening days.
         */
        TextView storeOpeningDays;

        /**
         * The store opening hours.
         */
        TextView storeOpeningHours;

        /**
         * The store address label.
         */
        TextView storeAddressLabel;

        /**
         * The store phone label.
         */
        TextView storePhoneLabel;

        /**
         * The store opening label.
         */
        TextView storeOpeningLabel;

        /**
         * The store call button.
         */
        Button storeCallButton;

        /**
         * The store show on map button.
         */
        Button storeShowOnMapButton;

        /**
         * The store send by mail button.
         */
        Button storeSendByMailButton;

        /**
         * The store image.
         */
        AsyncImageView storeImage;
    }

    /**
     * Caches the child views of the simple row layout, used for stores with no full-size images;
     * it has no image, distance or opening-hours fields, and the view-type split in
     * getItemViewType keeps rows of the two layouts from being recycled into each other.
     */
    public static class ViewHolderRetailer {
        /**
         * The store name.
         */
        TextView storeName;

        /**
         * The store address.
         */
        TextView storeAddress;

        /**
         * The store phone.
         */
        TextView storePhone;

        /**
         * The store address label.
         */
        TextView storeAddressLabel;

        /**
         * The store phone label.
         */
        TextView storePhoneLabel;

        /**
         * The store call button.
         */
        Button storeCallButton;

        /**
         * The store show on map button.
         */
        Button storeShowOnMapButton;

        /**
         * The store send by mail button.
         */
        Button storeSendByMailButton;
    }

    /**
     * The bold font.
     */
    private Typeface boldFont;

    /**
     * The regular font.
     */
    private Typeface regularFont;

    /**
     * The stores list.
     */
    private List<Store> storesList;

    /**
     * The context.
     */
    private Context context;

    /**
     * The store email.
     */
    private String storeEmail = "";

    /**
     * The m listener.
     */
    private BrowseStoresItemAdapterListener mListener;

    /**
     * Row kinds matching the values returned by getItemViewType: 0 for the full layout, 1 for the
     * simple one.
     */
    private static int OMEGA_STORE = 0;
    private static int OMEGA_RETAILER = 1;
    /**
     * Static, so one value is shared by every adapter instance; getView overwrites it at the start
     * of each call before reading it, and the starting value 2 matches neither kind.
     */
    private static int OMEGA_CURRENT_TYPE = 2;//Set from getItemViewType in getView


    /**
     * On touch listener for the store image.
     */
    View.OnTouchListener storeImageOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN is consumed with no action so that the image keeps receiving the rest of
            // the gesture; the pager opens only on ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The row's Store sits in the image's tag, set in getView; its full-size image
                // list goes to the pager under the key storeImagesArrayList.
                Intent intent = new Intent(context, PagerStoreImages.class);
                intent.putExtra("storeImagesArrayList", ( (Store) v.getTag() ).getStoreFullImages());
                context.startActivity(intent);
            }
            // Returning true for every event means no click or long-click listener on the image
            // would run.
            return true;
        }
    };

    /**
     * On touch listener for the show store on map button.
     */
    View.OnTouchListener showStoreOnMapButtonOnTouchListener = new View.OnTouchListener() {
        // Map button: on release opens the store in a map fragment inside the hosting activity;
        // the Store comes from the button's tag.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Pressed look: text takes the watch_background colour and the background the
                // selected drawable; ACTION_UP and ACTION_CANCEL both restore default_omega and
                // the plain drawable.
                int whiteOmega = context.getResources().getColor(R.color.watch_background);
                ( (Button) v ).setTextColor(whiteOmega);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.show_result_selected));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                int defaultOmega = context.getResources().getColor(R.color.default_omega);
                ( (Button) v ).setTextColor(defaultOmega);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.show_result));

                // Creating fragment arguments with the store.
                StoreLocatorMapFragment storeLocatorMapFragment = new StoreLocatorMapFragment();
                // The fragment receives the Store as an argument under the key store;
                // putSerializable only compiles here because Store is Serializable.
                Bundle args = new Bundle();
                args.putSerializable("store", (Store) v.getTag());
                // The same Store is also set as the activity's selectedStore before the fragment
                // swap; both casts require the adapter's context to be a NavigationActivity,
                // otherwise releasing the button throws ClassCastException.
                storeLocatorMapFragment.setArguments(args);

                ( (NavigationActivity) context ).selectedStore = (Store) v.getTag();

                ( (NavigationActivity) context ).replaceCurrentFragmentWithFragment(storeLocatorMapFragment, STORES_MAP_POSITION);

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture, such as a drag off the button, only restores the default
                // look and opens nothing.
                int defaultOmega = context.getResources().getColor(R.color.default_omega);
                ( (Button) v ).setTextColor(defaultOmega);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.show_result));
            }
            return true;
        }
    };

    /**
     * On touch listener for the send by mail button.
     */
    View.OnTouchListener sendByMailButtonOnTouchListener = new View.OnTouchListener() {
        // Mail button: on release picks a mail app for the address in the tag, or falls back to a
        // text chooser through sendTextEmail.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int whiteOmega = context.getResources().getColor(R.color.watch_background);
                ( (Button) v ).setTextColor(whiteOmega);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.show_result_selected));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                int defaultOmega = context.getResources().getColor(R.color.default_omega);
                ( (Button) v ).setTextColor(defaultOmega);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.show_result));

                v.setOnTouchListener(null);

                // Re-enable the button after one second
                // The task runs on the UI thread after 1000 ms. Until then the button has no touch
                // listener, so repeated taps do not reach this handler.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Reattaches the adapter's shared mail listener field to this button once
                        // the delay ends.
                        v.setOnTouchListener(sendByMailButtonOnTouchListener);

                    }
                }, 1000);


                // The tag is the store's email set in getView; a null tag means no address and is
                // reported through the listener instead of opening any app.
                if (v.getTag() != null) {

                    // Saved in the field because sendTextEmail reads storeEmail instead of taking
                    // an argument, so it must be set before that call.
                    storeEmail = (String) v.getTag();

                    Intent textIntent = new Intent(android.content.Intent.ACTION_SEND);
                    textIntent.setType("message/rfc822");
                    // Collects activities accepting ACTION_SEND for message/rfc822, and below
                    // those accepting image/jpeg; an app counts only if its package appears in
                    // both lists.
                    List<ResolveInfo> resInfoText = context.getPackageManager().queryIntentActivities(textIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    Intent imageSendIntent = new Intent(Intent.ACTION_SEND);
                    imageSendIntent.setType("image/jpeg");
                    List<ResolveInfo> infoListImages = context.getPackageManager().queryIntentActivities(imageSendIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    ResolveInfo androidMailInfo = null;
                    ResolveInfo gmailInfo = null;

                    // Look for the email and Gmail apps among the apps handling both mails and images
                    for (ResolveInfo imageAppInfo : infoListImages) {
                        // Each pair with the same package is compared against the two fixed
                        // package names; when one package has several matching activities, the
                        // last matching pair overwrites the earlier ones.
                        for (ResolveInfo textAppInfo : resInfoText) {
                            if (textAppInfo.activityInfo.packageName.toString().equalsIgnoreCase(imageAppInfo.activityInfo.packageName.toString())) {
                                if (imageAppInfo.activityInfo.packageName.toString().equalsIgnoreCase("com.android.email")) {
                                    androidMailInfo = imageAppInfo;
                                } else if (imageAppInfo.activityInfo.packageName.toString().equalsIgnoreCase("com.google.android.gm")) {
                                    gmailInfo = imageAppInfo;
                                }
                            }
                        }
                    }

                    // Choice order: com.google.android.gm is used only when the device has at
                    // least one account of type com.google, com.android.email replaces it whenever
                    // found, and with neither the code falls back to sendTextEmail.
                    ResolveInfo mailInfo = null;

                    if (gmailInfo != null) {
                        AccountManager accountManager = AccountManager.get(context);
                        Account[] accountArray = accountManager.getAccountsByType("com.google");
                        if (accountArray.length > 0) {
                            mailInfo = gmailInfo;
                        }
                    }

                    // Checked after the Google branch so that com.android.email wins when both
                    // packages qualify.
                    if (androidMailInfo != null) {
                        mailInfo = androidMailInfo;
                    }

                    if (mailInfo != null) {
                        final Intent i = new Intent(Intent.ACTION_SEND);
                        // setClassName targets the chosen activity directly, so no chooser
                        // appears; the intent carries the image/jpeg type, the address as a
                        // one-element EXTRA_EMAIL array and an empty subject, with no attachment.
                        i.setClassName(mailInfo.activityInfo.packageName, mailInfo.activityInfo.name);
                        i.setType("image/jpeg");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] { (String) v.getTag() });
                        i.putExtra(Intent.EXTRA_SUBJECT, "");
                        try {
                            context.startActivity(i);
                        } catch (android.content.ActivityNotFoundException ex) {
                            // If the targeted activity cannot be started, the listener gets the
                            // same callback as for a missing address.
                            mListener.noEmailAdressForThisStore();
                        }
                    } else {
                        sendTextEmail();
                    }

                } else {
                    mListener.noEmailAdressForThisStore();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel restores the default look only; the listener is still attached because it
                // is removed only in the ACTION_UP branch.
                int defaultOmega = context.getResources().getColor(R.color.default_omega);
                v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.show_result));
                ( (Button) v ).setTextColor(defaultOmega);
            }
            return true;
        }
    };

    /**
     * On touch listener for the call store button.
     */
    View.OnTouchListener callStoreButtonOnTouchListener = new View.OnTouchListener() {
        // Call button: same pressed look and one-second lock as the mail button, then hands the
        // phone number to the listener instead of dialing itself.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int whiteOmega = context.getResources().getColor(R.color.watch_background);
                ( (Button) v ).setTextColor(whiteOmega);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.show_result_selected));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                int defaultOmega = context.getResources().getColor(R.color.default_omega);
                ( (Button) v ).setTextColor(defaultOmega);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.show_result));

                v.setOnTouchListener(null);

                // Re-enable the button after one second
                // The task runs on the UI thread after 1000 ms. Until then repeated taps do not
                // trigger another call.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        v.setOnTouchListener(callStoreButtonOnTouchListener);

                    }
                }, 1000);

                // The tag holds the store phone from getView; the button is hidden when that phone
                // is null, so a visible button passes a non-null number.
                mListener.callThisNumber((String) v.getTag());
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture restores the default look without calling the listener.
                int defaultOmega = context.getResources().getColor(R.color.default_omega);
                ( (Button) v ).setTextColor(defaultOmega);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.show_result));
            }
            return true;
        }
    };

    /**
     * Instantiates a new browse stores item adapter.
     *
     * @param context		  the context
     * @param listener		  the listener
     * @param textViewResourceId the text view resource id
     * @param objects			the objects
     */
    public BrowseStoresItemAdapter(Context context, BrowseStoresItemAdapterListener listener, int textViewResourceId, List<Store> objects) {
        // textViewResourceId and the list go to ArrayAdapter, but getView inflates its own layouts
        // and never uses that resource id.
        super(context, textViewResourceId, objects);

        // Both fonts are loaded from assets once per adapter and shared by every row's views.
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Bold.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Regular.ttf");

        // getCount and getItem read this same list reference, so they follow whatever the caller's
        // list holds.
        this.storesList = objects;
        this.context = context;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return storesList.size();
    }

    @Override
    public Store getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside storesList.
        return this.storesList.get(index);
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, so the list recycles a row only into a position of the same type, which
        // keeps the holder casts in getView matching the inflated layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 (full layout) when the store has at least one full-size image, 1 (simple layout)
        // otherwise; for example an empty full-size image list gives 1.
        return getItem(position).getStoreFullImages().size() > 0 ? 0 : 1;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        Store store = getItem(position);
        // Writes position, recycled view and type to standard output on every call.
        System.out.println("getView " + position + " " + rowView + " type = " + getItemViewType(position));

        // Maps the view type onto OMEGA_CURRENT_TYPE, which then picks the branch below.
        if (getItemViewType(position) == 0) {
            OMEGA_CURRENT_TYPE = OMEGA_STORE;
        } else {
            OMEGA_CURRENT_TYPE = OMEGA_RETAILER;
        }

        if (OMEGA_CURRENT_TYPE == OMEGA_STORE) {
            final ViewHolder holder;

            // A null convertView means no row to reuse: inflate the full layout, look up each
            // child once, apply fonts and keep the holder in the row's tag; otherwise the holder
            // is read back from the tag.
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.store_locator_browse_cell_result, null);

                holder = new ViewHolder();
                holder.storeImage = (AsyncImageView) rowView.findViewById(R.id.StoreLocatorBrowseResultAddressImageView);
                holder.storeName = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultTitleTextView);
                holder.storeName.setTypeface(boldFont);
                holder.storeDistance = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultDistanceTextView);
                holder.storeDistance.setTypeface(boldFont);
                holder.storeAddress = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultAddressTextView);
                holder.storeAddress.setTypeface(regularFont);
                holder.storePhone = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultContactTextView);
                holder.storePhone.setTypeface(regularFont);
                holder.storeOpeningDays = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultOpenDaysTextView);
                holder.storeOpeningDays.setTypeface(regularFont);
                holder.storeOpeningHours = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultOpenHoursTextView);
                holder.storeOpeningHours.setTypeface(regularFont);

                holder.storeAddressLabel = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultAddressLabel);
                holder.storeAddressLabel.setTypeface(boldFont);
                holder.storePhoneLabel = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultContactLabel);
                holder.storePhoneLabel.setTypeface(boldFont);
                holder.storeOpeningLabel = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseResultOpenHoursLabel);
                holder.storeOpeningLabel.setTypeface(boldFont);
                holder.storeCallButton = (Button) rowView.findViewById(R.id.StoreLocatorBrowseResultCallButton);
                holder.storeCallButton.setTypeface(boldFont);
                holder.storeShowOnMapButton = (Button) rowView.findViewById(R.id.StoreLocatorBrowseResultShowMapButton);
                holder.storeShowOnMapButton.setTypeface(boldFont);
                holder.storeSendByMailButton = (Button) rowView.findViewById(R.id.StoreLocatorBrowseResultEmailButton);
                holder.storeSendByMailButton.setTypeface(boldFont);

                rowView.setTag(holder);

            } else {

                holder = (ViewHolder) rowView.getTag();

            }

            // With a null store the holder fields are left untouched, so a recycled row keeps its
            // previous content.
            if (store != null) {

                // Shows the first entry of getStoreImages, so that list must not be empty here;
                // the Store in the tag lets the image listener open the pager.
                holder.storeImage.setImageUrl(store.getStoreImages().get(0));
                holder.storeImage.setTag(store);
                holder.storeImage.setOnTouchListener(storeImageOnTouchListener);
                holder.storeName.setText(store.getStoreName());
                // Distance text is cleared on every bind.
                holder.storeDistance.setText("");

                holder.storeAddress.setText(store.getStoreAddress());
                // Builds the contact text: phone 123 and fax 456 give T. 123, a line break, then
                // F. 456; phone only gives T. 123 with a trailing line break; with neither, the
                // text is empty and the contact label is hidden.
                String contactString = "";
                if (store.getStorePhone() != null) {
                    contactString += "T. " + store.getStorePhone() + "\n";
                }
                if (store.getStoreFax() != null) {
                    contactString += "F. " + store.getStoreFax();
                }
                if (store.getStorePhone() == null && store.getStoreFax() == null) {
                    holder.storePhoneLabel.setVisibility(View.GONE);
                } else {
                    holder.storePhoneLabel.setVisibility(View.VISIBLE);
                }
                holder.storePhone.setText(contactString);

                // One line per opening day, each ending in a line break.
                String storeOpeningDaysString = "";
                for (int i = 0; i < store.getStoreOpeningDays().size(); i++) {
                    storeOpeningDaysString += store.getStoreOpeningDays().get(i) + "\n";
                }
                holder.storeOpeningDays.setText(storeOpeningDaysString);

                // Times are indexed up to the days list size, so getStoreOpeningTimes needs at
                // least as many entries as getStoreOpeningDays; for two days the text is time 0, a
                // break, time 1, a break.
                String storeOpeningHoursString = "";
                for (int i = 0; i < store.getStoreOpeningDays().size(); i++) {
                    storeOpeningHoursString += store.getStoreOpeningTimes().get(i) + "\n";
                }
                holder.storeOpeningHours.setText(storeOpeningHoursString);

                // The hours string is empty exactly when there are no opening days, since each day
                // adds a line break; then the opening label is hidden while both views get empty
                // text.
                if (storeOpeningHoursString.equalsIgnoreCase("")) {
                    holder.storeOpeningLabel.setVisibility(View.GONE);
                } else {
                    holder.storeOpeningLabel.setVisibility(View.VISIBLE);
                }

                // Listener and tag are set on every bind because a recycled row may have shown
                // another store; the tag is the email, which may be null, and null hides the
                // button.
                holder.storeSendByMailButton.setOnTouchListener(sendByMailButtonOnTouchListener);
                holder.storeSendByMailButton.setTag(store.getStoreEmail());
                if (store.getStoreEmail() == null) {
                    holder.storeSendByMailButton.setVisibility(View.GONE);
                } else {
                    holder.storeSendByMailButton.setVisibility(View.VISIBLE);
                }

                holder.storeShowOnMapButton.setOnTouchListener(showStoreOnMapButtonOnTouchListener);
                holder.storeShowOnMapButton.setTag(store);
                // The map button shows only when the coordinates are not both zero and the
                // geocoding precision is at least 7; for example latitude 0, longitude 5 and
                // precision 8 show it, while precision 6 hides it.
                if ((store.getStoreLatitude() == 0 && store.getStoreLongitude() == 0) || store.getStoreGeocodingPrecision() < 7) {
                    holder.storeShowOnMapButton.setVisibility(View.GONE);
                } else {
                    holder.storeShowOnMapButton.setVisibility(View.VISIBLE);
                }

                holder.storeCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
                // The phone string becomes the tag read by the call listener; a null phone hides
                // the button.
                holder.storeCallButton.setTag(store.getStorePhone());
                if (store.getStorePhone() == null) {
                    holder.storeCallButton.setVisibility(View.GONE);
                } else {
                    holder.storeCallButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            final ViewHolderRetailer holder;

            // Same inflate-or-reuse pattern as the full branch, with the simple layout and
            // ViewHolderRetailer.
            if (rowView == null) {

                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.store_locator_browse_cell_result_simple, null);

                holder = new ViewHolderRetailer();
                holder.storeName = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseCellResultNameTextView);
                holder.storeName.setTypeface(boldFont);
                holder.storeAddress = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseCellResultAddressTextView);
                holder.storeAddress.setTypeface(regularFont);
                holder.storePhone = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseCellResultContactTextView);
                holder.storePhone.setTypeface(regularFont);

                holder.storeAddressLabel = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseCellResultAddressLabel);
                holder.storeAddressLabel.setTypeface(boldFont);
                holder.storePhoneLabel = (TextView) rowView.findViewById(R.id.StoreLocatorBrowseCellResultContactLabel);
                holder.storePhoneLabel.setTypeface(boldFont);
                holder.storeCallButton = (Button) rowView.findViewById(R.id.StoreLocatorBrowseCellResultCallButton);
                holder.storeCallButton.setTypeface(boldFont);
                holder.storeShowOnMapButton = (Button) rowView.findViewById(R.id.StoreLocatorBrowseCellResultShowMapButton);
                holder.storeShowOnMapButton.setTypeface(boldFont);
                holder.storeSendByMailButton = (Button) rowView.findViewById(R.id.StoreLocatorBrowseCellResultEmailButton);
                holder.storeSendByMailButton.setTypeface(boldFont);

                rowView.setTag(holder);

            } else {

                holder = (ViewHolderRetailer) rowView.getTag();

            }

            // Fills the same contact, call, map and mail views as the full branch with identical
            // visibility rules, but has no image, distance or opening data.
            if (store != null) {

                holder.storeName.setText(store.getStoreName());
                holder.storeAddress.setText(store.getStoreAddress());
                String contactString = "";
                if (store.getStorePhone() != null) {
                    contactString += "T. " + store.getStorePhone() + "\n";
                }
                if (store.getStoreFax() != null) {
                    contactString += "F. " + store.getStoreFax();
                }
                if (store.getStorePhone() == null && store.getStoreFax() == null) {
                    holder.storePhoneLabel.setVisibility(View.GONE);
                } else {
                    holder.storePhoneLabel.setVisibility(View.VISIBLE);
                }
                holder.storePhone.setText(contactString);

                holder.storeCallButton.setOnTouchListener(callStoreButtonOnTouchListener);
                holder.storeCallButton.setTag(store.getStorePhone());
                if (store.getStorePhone() == null) {
                    holder.storeCallButton.setVisibility(View.GONE);
                } else {
                    holder.storeCallButton.setVisibility(View.VISIBLE);
                }

                holder.storeShowOnMapButton.setTag(store);
                holder.storeShowOnMapButton.setOnTouchListener(showStoreOnMapButtonOnTouchListener);
                if ((store.getStoreLatitude() == 0 && store.getStoreLongitude() == 0) || store.getStoreGeocodingPrecision() < 7) {
                    holder.storeShowOnMapButton.setVisibility(View.GONE);
                } else {
                    holder.storeShowOnMapButton.setVisibility(View.VISIBLE);
                }

                holder.storeSendByMailButton.setOnTouchListener(sendByMailButtonOnTouchListener);
                holder.storeSendByMailButton.setTag(store.getStoreEmail());
                if (store.getStoreEmail() == null) {
                    holder.storeSendByMailButton.setVisibility(View.GONE);
                } else {
                    holder.storeSendByMailButton.setVisibility(View.VISIBLE);
                }
            }

        }


        // Returns the reused or newly inflated row; with a null store it still carries whatever
        // content it already had.
        return rowView;
    }

    /**
     * Send the email via a chooser of the apps handling text.
     */
    private void sendTextEmail() {
        // Fallback when neither preferred mail package qualifies: a plain-text ACTION_SEND
        // addressed to storeEmail, which the mail listener sets just before calling.
        Intent textMailIntent = new Intent(android.content.Intent.ACTION_SEND);
        textMailIntent.setType("text/plain");
        textMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { storeEmail });
        textMailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        textMailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // Wrapped in a chooser titled Send mail by; if no activity can be started, the
            // listener's noEmailAdressForThisStore is called.
            context.startActivity(Intent.createChooser(textMailIntent, "Send mail by"));
        } catch (android.content.ActivityNotFoundException ex) {
            mListener.noEmailAdressForThisStore();
        }
    }

}
