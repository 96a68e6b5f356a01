/*
 * Builds the pages of a swipeable news-detail pager, one page per entry in an array of
 * NewsDetails. Each page shows a date, title, summary, an HTML body in a WebView and up to twenty
 * thumbnails laid out two per row. instantiateItem only inflates a blank news_details layout and
 * tags it with its position. drawView is the separate step that binds a NewsDetails to such a
 * view, so a page holds no news content from the array until drawView runs on it. The array, two
 * asset typefaces and the Context are shared by all pages, and tapping a thumbnail opens
 * PagerNewsImages for that entry and image index.
 */
package com.lorberex.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.activities.PagerNewsImages;
import com.lorberex.android.application.AsyncImageView;
import com.lorberex.android.objects.NewsDetails;
import com.lorberex.android.objects.NewsItem;
import com.lorberex.android.utils.TaskManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A PagerAdapter whose page key objects are the inflated views themselves, which
 * isViewFromObject's identity check and destroyItem's cast both depend on. It also serves as the
 * TaskManager listener for connection errors and relays them to its own
 * NewsDetailsPageAdapterListener.
 */
public class NewsDetailsPageControllerAdapter extends PagerAdapter implements TaskManager.TaskManagerListener {

	/**
	 * Bold face for the title TextView. It is created once in the constructor, so every drawView
	 * call reuses the same object instead of reading the font file again.
	 */
	private Typeface boldFont;
	private Typeface regularFont;

    /**
     * Receiver for connexionError, set once in the constructor. Passing null is accepted at
     * construction, but then the first reported connection error throws NullPointerException
     * inside connexionError.
     */
    private NewsDetailsPageAdapterListener mListener;

	/**
	 * Backing data indexed by pager position. getCount, getItem and getNewsDetailsArraySize read
	 * it directly, so its length is the page count. A null element gives a page where drawView
	 * only applies fonts, scrolls to the top and hides the rows.
	 */
	private NewsDetails[] newsDetailsArray;

	/**
	 * Used to obtain the layout inflater, to read the font assets, to build the image-viewer
	 * Intent and to start that activity from a thumbnail click.
	 */
	private Context context;

	/**
	 * Loads both typefaces before storing the data. Typeface.createFromAsset throws a
	 * RuntimeException when the named file is absent from assets, so construction fails early
	 * rather than leaving null fonts for drawView. The array is stored by reference, so later
	 * changes to its elements are seen by the next drawView call.
	 */
	public NewsDetailsPageControllerAdapter(Context context,
			NewsDetailsPageAdapterListener listener, NewsDetails[] newsDetailsArray) {
		super();
		this.context = context;
		// declare fonts
		this.boldFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/OmegaCT-Bold.ttf");
		this.regularFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/OmegaCT-Regular.ttf");
		
		this.newsDetailsArray = newsDetailsArray;
		this.mListener = listener;
	}
	
	/**
	 * Plain array access: a position outside 0 to getCount()-1 throws
	 * ArrayIndexOutOfBoundsException. The thumbnail click listener in drawView calls this again at
	 * tap time, so it reads whatever array is current when the tap happens.
	 */
	public NewsDetails getItem(int position) {
		return newsDetailsArray[position];
	}
	
	@Override
	public int getCount() {
		// An empty array gives a pager with no pages. The value moves with setNewsDetailsArray,
		// which is why that call must be followed by notifyDataSetChanged.
		return newsDetailsArray.length;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        // The object handed back is the view that instantiateItem returned, so the cast holds, and
        // detaching it from the container is all the teardown done here.
        View view = (View) object;
        container.removeView(view);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison is enough because instantiateItem returns the page view itself as
		// the key object.
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object){
		// Returning POSITION_NONE for every object tells ViewPager that no page keeps its place.
		// notifyDataSetChanged therefore destroys and re-instantiates all live pages. This is what
		// lets a replaced array reach pages already on screen, at the cost of rebuilding each of
		// them.
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The inflater is looked up from the adapter's Context on each call rather than stored in
		// a field.
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container explicitly just below.
        // Passing the container still lets the layout's root parameters be resolved against it.
        View view = inflater.inflate(R.layout.news_details, container, false);

        // The root carries its Integer position as a tag. The thumbnails inside get their own
        // String tags in drawView, and the click listener parses those. The two kinds of tag sit
        // on different views, so they do not overwrite each other.
        view.setTag(position);
        container.addView(view);
		// The same view is both added to the container and returned as the page key, which
		// destroyItem and isViewFromObject rely on. No NewsDetails data is bound at this point.
		return view;
	}
	
	/**
	 * Binds the NewsDetails at position onto a news_details view and returns that same view. It
	 * looks up every child by id, resets all ten thumbnail rows to GONE and scrolls to the top.
	 * When the entry is non-null, it fills the text fields, loads the HTML body, sizes the
	 * thumbnail grid to the list and starts the image loads. The view must contain every id used
	 * here, because each lookup result is cast and used at once. A missing child throws at its
	 * first use.
	 */
	public View drawView(final int position, View view) {

		// set fonts to the layout
        TextView mDate = (TextView) view.findViewById(R.id.news_date_textview);
        // Fonts are applied on every bind, using the shared Typefaces created in the constructor.
        mDate.setTypeface(regularFont);
        TextView mTitle = (TextView) view.findViewById(R.id.news_title_textview);
        mTitle.setTypeface(boldFont);
        TextView mShortText = (TextView) view.findViewById(R.id.news_shortext_textview);
        mShortText.setTypeface(regularFont);
        WebView mFullText = (WebView) view.findViewById(R.id.news_fulltext_textview);
        // The body's CSS sets colours and font families but no sizes. That leaves this default of
        // 12 to govern the size of all body text, bold runs included.
        mFullText.getSettings().setDefaultFontSize(12);

		// Kept so the page can be returned to the top before new content is filled in.
		final ScrollView scrollView = (ScrollView) view.findViewById(R.id.news_scrollview);
		// Twenty thumbnail slots numbered one to twenty in the layout. Slot n displays thumbnail
		// index n-1 and is paired with progress bar n.
		final AsyncImageView mImage1 = (AsyncImageView) view
                .findViewById(R.id.news_image1);
        final AsyncImageView mImage2 = (AsyncImageView) view
                .findViewById(R.id.news_image2);
        final AsyncImageView mImage3 = (AsyncImageView) view
                .findViewById(R.id.news_image3);
        final AsyncImageView mImage4 = (AsyncImageView) view
                .findViewById(R.id.news_image4);
        final AsyncImageView mImage5 = (AsyncImageView) view
                .findViewById(R.id.news_image5);
        final AsyncImageView mImage6 = (AsyncImageView) view
                .findViewById(R.id.news_image6);
        final AsyncImageView mImage7 = (AsyncImageView) view
                .findViewById(R.id.news_image7);
        final AsyncImageView mImage8 = (AsyncImageView) view
                .findViewById(R.id.news_image8);
        final AsyncImageView mImage9 = (AsyncImageView) view
                .findViewById(R.id.news_image9);
        final AsyncImageView mImage10 = (AsyncImageView) view
                .findViewById(R.id.news_image10);
        final AsyncImageView mImage11 = (AsyncImageView) view
                .findViewById(R.id.news_image11);
        final AsyncImageView mImage12 = (AsyncImageView) view
                .findViewById(R.id.news_image12);
        final AsyncImageView mImage13 = (AsyncImageView) view
                .findViewById(R.id.news_image13);
        final AsyncImageView mImage14 = (AsyncImageView) view
                .findViewById(R.id.news_image14);
        final AsyncImageView mImage15 = (AsyncImageView) view
                .findViewById(R.id.news_image15);
        final AsyncImageView mImage16 = (AsyncImageView) view
                .findViewById(R.id.news_image16);
        final AsyncImageView mImage17 = (AsyncImageView) view
                .findViewById(R.id.news_image17);
        final AsyncImageView mImage18 = (AsyncImageView) view
                .findViewById(R.id.news_image18);
        final AsyncImageView mImage19 = (AsyncImageView) view
                .findViewById(R.id.news_image19);
        final AsyncImageView mImage20 = (AsyncImageView) view
                .findViewById(R.id.news_image20);

        // Progress bar n belongs to image slot n. It is hidden either when that slot's load
        // callback runs or, for slots with no thumbnail, by the visibility code below. These
        // locals are final because each anonymous load listener further down closes over one of
        // them.
        final ProgressBar mProgess1 = (ProgressBar) view.findViewById(R.id.news_progress1);
        final ProgressBar mProgess2 = (ProgressBar) view.findViewById(R.id.news_progress2);
        final ProgressBar mProgess3 = (ProgressBar) view.findViewById(R.id.news_progress3);
        final ProgressBar mProgess4 = (ProgressBar) view.findViewById(R.id.news_progress4);
        final ProgressBar mProgess5 = (ProgressBar) view.findViewById(R.id.news_progress5);
        final ProgressBar mProgess6 = (ProgressBar) view.findViewById(R.id.news_progress6);
        final ProgressBar mProgess7 = (ProgressBar) view.findViewById(R.id.news_progress7);
        final ProgressBar mProgess8 = (ProgressBar) view.findViewById(R.id.news_progress8);
        final ProgressBar mProgess9 = (ProgressBar) view.findViewById(R.id.news_progress9);
        final ProgressBar mProgess10 = (ProgressBar) view.findViewById(R.id.news_progress10);
        final ProgressBar mProgess11 = (ProgressBar) view.findViewById(R.id.news_progress11);
        final ProgressBar mProgess12 = (ProgressBar) view.findViewById(R.id.news_progress12);
        final ProgressBar mProgess13 = (ProgressBar) view.findViewById(R.id.news_progress13);
        final ProgressBar mProgess14 = (ProgressBar) view.findViewById(R.id.news_progress14);
        final ProgressBar mProgess15 = (ProgressBar) view.findViewById(R.id.news_progress15);
        final ProgressBar mProgess16 = (ProgressBar) view.findViewById(R.id.news_progress16);
        final ProgressBar mProgess17 = (ProgressBar) view.findViewById(R.id.news_progress17);
        final ProgressBar mProgess18 = (ProgressBar) view.findViewById(R.id.news_progress18);
        final ProgressBar mProgess19 = (ProgressBar) view.findViewById(R.id.news_progress19);
        final ProgressBar mProgess20 = (ProgressBar) view.findViewById(R.id.news_progress20);

        // Containers for the second image of each row, that is slots 2, 4 and so on up to 20. They
        // are switched between VISIBLE and INVISIBLE rather than GONE, and INVISIBLE keeps the
        // container's space in the row.
        RelativeLayout newsLayoutImage2 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image2);
        RelativeLayout newsLayoutImage4 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image4);
        RelativeLayout newsLayoutImage6 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image6);
        RelativeLayout newsLayoutImage8 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image8);
        RelativeLayout newsLayoutImage10 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image10);
        RelativeLayout newsLayoutImage12 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image12);
        RelativeLayout newsLayoutImage14 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image14);
        RelativeLayout newsLayoutImage16 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image16);
        RelativeLayout newsLayoutImage18 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image18);
        RelativeLayout newsLayoutImage20 = (RelativeLayout) view
                .findViewById(R.id.news_layout_image20);

        // The ten row containers, first to tenth. Row k holds slots 2k-1 and 2k.
        LinearLayout fistImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.first_images_news_details);
        LinearLayout secondImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.second_images_news_details);
        LinearLayout thirdImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.third_images_news_details);
        LinearLayout fourthImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.fourth_images_news_details);
        LinearLayout fifthImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.fifth_images_news_details);
        LinearLayout sixthImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.sixth_images_news_details);
        LinearLayout seventhImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.seventh_images_news_details);
        LinearLayout eightthImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.eightth_images_news_details);
        LinearLayout ninethImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.nineth_images_news_details);
        LinearLayout tenthImagesNewsDetails = (LinearLayout) view
                .findViewById(R.id.tenth_images_news_details);

        // Every row starts hidden, so a view drawn before keeps no rows from its earlier item. For
        // a null entry the page ends with all rows hidden.
        fistImagesNewsDetails.setVisibility(View.GONE);
        secondImagesNewsDetails.setVisibility(View.GONE);
        thirdImagesNewsDetails.setVisibility(View.GONE);
        fourthImagesNewsDetails.setVisibility(View.GONE);
        fifthImagesNewsDetails.setVisibility(View.GONE);
        sixthImagesNewsDetails.setVisibility(View.GONE);
        seventhImagesNewsDetails.setVisibility(View.GONE);
        eightthImagesNewsDetails.setVisibility(View.GONE);
        ninethImagesNewsDetails.setVisibility(View.GONE);
        tenthImagesNewsDetails.setVisibility(View.GONE);

		// show News detail informations
		NewsDetails newsDetails = getItem(position);
        // Scrolling to the top clears any offset left in a view that was drawn before. The entry
        // fetched just above may be null; in that case everything below is skipped, and the view
        // keeps only its fonts, top scroll and hidden rows.
        scrollView.scrollTo(0, 0);
		if (newsDetails != null) {

			String date;
			// A null date shows the literal text unknown. Otherwise the pattern gives a two-digit
			// day, the full month name and a four-digit year. Locale.UK keeps the month names in
			// English whatever the device language is.
			if(newsDetails.getNewsDate()!=null){
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd MMMM yyyy", Locale.UK);
				date = dateFormat.format(newsDetails.getNewsDate());
			}else{
				date = "unknown";
			}
			mDate.setText(date);
			
			// Title and summary are set exactly as stored. TextView shows a null value as empty
			// text.
			mTitle.setText(newsDetails.getNewsTitle());
			mShortText.setText(newsDetails.getNewsShortText());
			// The body is loaded only when it is non-null and non-empty. Comparing against an
			// empty string with equalsIgnoreCase is just an emptiness test here. When the test
			// fails, the WebView is not loaded by this call.
			if(newsDetails.getNewsFullText()!=null && !newsDetails.getNewsFullText().equalsIgnoreCase("")){

            // Wraps the body in a complete HTML page. The two @font-face rules point at the same
            // TTF files in assets that the Typefaces use. span gives the whole body the regular
            // face and a grey colour, and b switches to the bold face in the same grey. The body
            // is concatenated in as markup, so tags inside it, such as b, are rendered rather than
            // shown as text.
            String webviewContent = "<html><head><style type=\"text/css\">" +
                    " @font-face{font-family: 'OmegaCT-Regular'; src: url('file:///android_asset/fonts/OmegaCT-Regular.ttf');}" +
                    " @font-face{font-family: 'OmegaCT-Bold'; src: url('file:///android_asset/fonts/OmegaCT-Bold.ttf');}" +
                    " span{color: #5a5a5a; font-family: 'OmegaCT-Regular';}" +
                    " b{color: #5a5a5a; font-family: 'OmegaCT-Bold';}" +
                    " </style></head><body><span>"
                    + newsDetails.getNewsFullText()+ "</span></body></html>";
            mFullText.loadDataWithBaseURL("file:///android_asset/", webviewContent, "text/html", "utf-8", null);
			}

            // One listener serves all twenty slots and tells them apart only by the String tag set
            // on each slot below. It captures the final position argument, not the NewsDetails
            // local. Example: tapping slot 5, tagged 4, starts PagerNewsImages with the current
            // entry for this page and position 4.
            View.OnClickListener imagesNewsOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PagerNewsImages.class);
                    // The entry is re-read through getItem when the tap happens. After
                    // setNewsDetailsArray, it therefore comes from the new array at the same
                    // index.
                    intent.putExtra("currentNews",getItem(position));
                    // Parsing succeeds because each slot's tag is one of the decimal strings 0 to
                    // 19, the zero-based index of its thumbnail. A tag that is not a decimal
                    // integer string would make parseInt throw NumberFormatException.
                    intent.putExtra("position",Integer.parseInt(v.getTag().toString()));
                    context.startActivity(intent);
                }
            };

            // Listener and tag go on all twenty slots whatever the thumbnail count. Which slots
            // can be seen, and so tapped, is decided by the row and container visibility set
            // further down.
            mImage1.setOnClickListener(imagesNewsOnClickListener);
            mImage1.setTag("0");
            mImage2.setOnClickListener(imagesNewsOnClickListener);
            mImage2.setTag("1");
            mImage3.setOnClickListener(imagesNewsOnClickListener);
            mImage3.setTag("2");
            mImage4.setOnClickListener(imagesNewsOnClickListener);
            mImage4.setTag("3");
            mImage5.setOnClickListener(imagesNewsOnClickListener);
            mImage5.setTag("4");
            mImage6.setOnClickListener(imagesNewsOnClickListener);
            mImage6.setTag("5");
            mImage7.setOnClickListener(imagesNewsOnClickListener);
            mImage7.setTag("6");
            mImage8.setOnClickListener(imagesNewsOnClickListener);
            mImage8.setTag("7");
            mImage9.setOnClickListener(imagesNewsOnClickListener);
            mImage9.setTag("8");
            mImage10.setOnClickListener(imagesNewsOnClickListener);
            mImage10.setTag("9");
            mImage11.setOnClickListener(imagesNewsOnClickListener);
            mImage11.setTag("10");
            mImage12.setOnClickListener(imagesNewsOnClickListener);
            mImage12.setTag("11");
            mImage13.setOnClickListener(imagesNewsOnClickListener);
            mImage13.setTag("12");
            mImage14.setOnClickListener(imagesNewsOnClickListener);
            mImage14.setTag("13");
            mImage15.setOnClickListener(imagesNewsOnClickListener);
            mImage15.setTag("14");
            mImage16.setOnClickListener(imagesNewsOnClickListener);
            mImage16.setTag("15");
            mImage17.setOnClickListener(imagesNewsOnClickListener);
            mImage17.setTag("16");
            mImage18.setOnClickListener(imagesNewsOnClickListener);
            mImage18.setTag("17");
            mImage19.setOnClickListener(imagesNewsOnClickListener);
            mImage19.setTag("18");
            mImage20.setOnClickListener(imagesNewsOnClickListener);
            mImage20.setTag("19");

            // Every even-slot container is made VISIBLE on each draw. Otherwise a view that
            // earlier showed an item with fewer thumbnails would stay INVISIBLE there. The size
            // checks after the row chain then hide the containers that have no image.
            newsLayoutImage2.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage4.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage6.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage8.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage10.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage12.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage14.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage16.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage18.setVisibility(RelativeLayout.VISIBLE);
            newsLayoutImage20.setVisibility(RelativeLayout.VISIBLE);

            // Images sit two per row, so row k holds images 2k-1 and 2k. A list of size s needs
            // ceil(s / 2) rows, capped at ten. Each branch shows that many rows from the top,
            // hides the rest, and hides the progress bars of images that fall in hidden rows.
            // Example: 7 thumbnails fall in the "< 9" branch, so rows one to four are shown and
            // progress bars 9 to 20 are gone. Sizes 1 and 2 show the first row, and size 0 none.
            if (newsDetails.getNewsThumbImages().size() < 3) {
                // setPadding takes raw pixels in left, top, right, bottom order. A single row gets
                // one pixel on each side, while the taller grids below give the first row the top
                // pixel and leave its bottom at zero.
                fistImagesNewsDetails.setPadding(1, 1, 1, 1);
                // This is the only branch whose row visibility depends on the count. An empty list
                // leaves row one GONE, which also hides progress bar 1. With no thumbnails the
                // loop below never runs, so no load callback would ever hide that bar.
                fistImagesNewsDetails.setVisibility(newsDetails.getNewsThumbImages().size() > 0 ? View.VISIBLE : View.GONE);
                // Each branch hides the bars of odd slots beyond its last shown row. The bars of
                // even slots are hidden again, with their containers, by the size checks after the
                // chain. If the row thresholds change, both places must change together.
                mProgess3.setVisibility(ProgressBar.GONE);
                mProgess4.setVisibility(ProgressBar.GONE);
                mProgess5.setVisibility(ProgressBar.GONE);
                mProgess6.setVisibility(ProgressBar.GONE);
                mProgess7.setVisibility(ProgressBar.GONE);
                mProgess8.setVisibility(ProgressBar.GONE);
                mProgess9.setVisibility(ProgressBar.GONE);
                mProgess10.setVisibility(ProgressBar.GONE);
                mProgess11.setVisibility(ProgressBar.GONE);
                mProgess12.setVisibility(ProgressBar.GONE);
                mProgess13.setVisibility(ProgressBar.GONE);
                mProgess14.setVisibility(ProgressBar.GONE);
                mProgess15.setVisibility(ProgressBar.GONE);
                mProgess16.setVisibility(ProgressBar.GONE);
                mProgess17.setVisibility(ProgressBar.GONE);
                mProgess18.setVisibility(ProgressBar.GONE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                secondImagesNewsDetails.setVisibility(View.GONE);
                thirdImagesNewsDetails.setVisibility(View.GONE);
                fourthImagesNewsDetails.setVisibility(View.GONE);
                fifthImagesNewsDetails.setVisibility(View.GONE);
                sixthImagesNewsDetails.setVisibility(View.GONE);
                seventhImagesNewsDetails.setVisibility(View.GONE);
                eightthImagesNewsDetails.setVisibility(View.GONE);
                ninethImagesNewsDetails.setVisibility(View.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else if (newsDetails.getNewsThumbImages().size() < 5) {
                // Two rows, for sizes 3 and 4: row one has no bottom padding and row two no top
                // padding. Size 3 lands here, so slots 1 to 3 load and slot 4's container is made
                // INVISIBLE by the size < 4 check.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 1);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                mProgess5.setVisibility(ProgressBar.GONE);
                mProgess6.setVisibility(ProgressBar.GONE);
                mProgess7.setVisibility(ProgressBar.GONE);
                mProgess8.setVisibility(ProgressBar.GONE);
                mProgess9.setVisibility(ProgressBar.GONE);
                mProgess10.setVisibility(ProgressBar.GONE);
                mProgess11.setVisibility(ProgressBar.GONE);
                mProgess12.setVisibility(ProgressBar.GONE);
                mProgess13.setVisibility(ProgressBar.GONE);
                mProgess14.setVisibility(ProgressBar.GONE);
                mProgess15.setVisibility(ProgressBar.GONE);
                mProgess16.setVisibility(ProgressBar.GONE);
                mProgess17.setVisibility(ProgressBar.GONE);
                mProgess18.setVisibility(ProgressBar.GONE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                thirdImagesNewsDetails.setVisibility(View.GONE);
                fourthImagesNewsDetails.setVisibility(View.GONE);
                fifthImagesNewsDetails.setVisibility(View.GONE);
                sixthImagesNewsDetails.setVisibility(View.GONE);
                seventhImagesNewsDetails.setVisibility(View.GONE);
                eightthImagesNewsDetails.setVisibility(View.GONE);
                ninethImagesNewsDetails.setVisibility(View.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else if (newsDetails.getNewsThumbImages().size() < 7) {
                // Sizes 5 and 6 give three rows. Each later branch repeats the earlier rows'
                // padding and visibility and adds one more row, so a change to one row's settings
                // has to be repeated in every branch that shows that row.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 0);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                thirdImagesNewsDetails.setPadding(1, 0, 1, 1);
                thirdImagesNewsDetails.setVisibility(View.VISIBLE);
                mProgess7.setVisibility(ProgressBar.GONE);
                mProgess8.setVisibility(ProgressBar.GONE);
                mProgess9.setVisibility(ProgressBar.GONE);
                mProgess10.setVisibility(ProgressBar.GONE);
                mProgess11.setVisibility(ProgressBar.GONE);
                mProgess12.setVisibility(ProgressBar.GONE);
                mProgess13.setVisibility(ProgressBar.GONE);
                mProgess14.setVisibility(ProgressBar.GONE);
                mProgess15.setVisibility(ProgressBar.GONE);
                mProgess16.setVisibility(ProgressBar.GONE);
                mProgess17.setVisibility(ProgressBar.GONE);
                mProgess18.setVisibility(ProgressBar.GONE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                fourthImagesNewsDetails.setVisibility(View.GONE);
                fifthImagesNewsDetails.setVisibility(View.GONE);
                sixthImagesNewsDetails.setVisibility(View.GONE);
                seventhImagesNewsDetails.setVisibility(View.GONE);
                eightthImagesNewsDetails.setVisibility(View.GONE);
                ninethImagesNewsDetails.setVisibility(View.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else if (newsDetails.getNewsThumbImages().size() < 9) {
                // Sizes 7 and 8 give four rows. Slot 8's container stays VISIBLE only when the
                // size is 8, because the size < 8 check hides it for 7.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 0);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                thirdImagesNewsDetails.setPadding(1, 0, 1, 1);
                thirdImagesNewsDetails.setVisibility(View.VISIBLE);
                fourthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fourthImagesNewsDetails.setVisibility(View.VISIBLE);
                mProgess9.setVisibility(ProgressBar.GONE);
                mProgess10.setVisibility(ProgressBar.GONE);
                mProgess11.setVisibility(ProgressBar.GONE);
                mProgess12.setVisibility(ProgressBar.GONE);
                mProgess13.setVisibility(ProgressBar.GONE);
                mProgess14.setVisibility(ProgressBar.GONE);
                mProgess15.setVisibility(ProgressBar.GONE);
                mProgess16.setVisibility(ProgressBar.GONE);
                mProgess17.setVisibility(ProgressBar.GONE);
                mProgess18.setVisibility(ProgressBar.GONE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                fifthImagesNewsDetails.setVisibility(View.GONE);
                sixthImagesNewsDetails.setVisibility(View.GONE);
                seventhImagesNewsDetails.setVisibility(View.GONE);
                eightthImagesNewsDetails.setVisibility(View.GONE);
                ninethImagesNewsDetails.setVisibility(View.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else if (newsDetails.getNewsThumbImages().size() < 11) {
                // Sizes 9 and 10 give five rows. Bars 11 to 20 are hidden here because those slots
                // receive no image.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 0);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                thirdImagesNewsDetails.setPadding(1, 0, 1, 1);
                thirdImagesNewsDetails.setVisibility(View.VISIBLE);
                fourthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fourthImagesNewsDetails.setVisibility(View.VISIBLE);
                fifthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fifthImagesNewsDetails.setVisibility(View.VISIBLE);
                mProgess11.setVisibility(ProgressBar.GONE);
                mProgess12.setVisibility(ProgressBar.GONE);
                mProgess13.setVisibility(ProgressBar.GONE);
                mProgess14.setVisibility(ProgressBar.GONE);
                mProgess15.setVisibility(ProgressBar.GONE);
                mProgess16.setVisibility(ProgressBar.GONE);
                mProgess17.setVisibility(ProgressBar.GONE);
                mProgess18.setVisibility(ProgressBar.GONE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                sixthImagesNewsDetails.setVisibility(View.GONE);
                seventhImagesNewsDetails.setVisibility(View.GONE);
                eightthImagesNewsDetails.setVisibility(View.GONE);
                ninethImagesNewsDetails.setVisibility(View.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else if (newsDetails.getNewsThumbImages().size() < 13) {
                // Sizes 11 and 12 give six rows. With 11 thumbnails, slot 12's container turns
                // INVISIBLE and bar 12 is hidden by the size < 12 check.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 0);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                thirdImagesNewsDetails.setPadding(1, 0, 1, 0);
                thirdImagesNewsDetails.setVisibility(View.VISIBLE);
                fourthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fourthImagesNewsDetails.setVisibility(View.VISIBLE);
                fifthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fifthImagesNewsDetails.setVisibility(View.VISIBLE);
                sixthImagesNewsDetails.setPadding(1, 0, 1, 1);
                sixthImagesNewsDetails.setVisibility(View.VISIBLE);
                mProgess13.setVisibility(ProgressBar.GONE);
                mProgess14.setVisibility(ProgressBar.GONE);
                mProgess15.setVisibility(ProgressBar.GONE);
                mProgess16.setVisibility(ProgressBar.GONE);
                mProgess17.setVisibility(ProgressBar.GONE);
                mProgess18.setVisibility(ProgressBar.GONE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                seventhImagesNewsDetails.setVisibility(View.GONE);
                eightthImagesNewsDetails.setVisibility(View.GONE);
                ninethImagesNewsDetails.setVisibility(View.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else if (newsDetails.getNewsThumbImages().size() < 15) {
                // Sizes 13 and 14 give seven rows, leaving bars 15 to 20 to hide.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 0);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                thirdImagesNewsDetails.setPadding(1, 0, 1, 0);
                thirdImagesNewsDetails.setVisibility(View.VISIBLE);
                fourthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fourthImagesNewsDetails.setVisibility(View.VISIBLE);
                fifthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fifthImagesNewsDetails.setVisibility(View.VISIBLE);
                sixthImagesNewsDetails.setPadding(1, 0, 1, 1);
                sixthImagesNewsDetails.setVisibility(View.VISIBLE);
                seventhImagesNewsDetails.setPadding(1, 0, 1, 1);
                seventhImagesNewsDetails.setVisibility(View.VISIBLE);
                mProgess15.setVisibility(ProgressBar.GONE);
                mProgess16.setVisibility(ProgressBar.GONE);
                mProgess17.setVisibility(ProgressBar.GONE);
                mProgess18.setVisibility(ProgressBar.GONE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                eightthImagesNewsDetails.setVisibility(View.GONE);
                ninethImagesNewsDetails.setVisibility(View.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else if (newsDetails.getNewsThumbImages().size() < 17) {
                // Sizes 15 and 16 give eight rows. Only bars 17 to 20 and rows nine and ten remain
                // hidden.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 0);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                thirdImagesNewsDetails.setPadding(1, 0, 1, 0);
                thirdImagesNewsDetails.setVisibility(View.VISIBLE);
                fourthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fourthImagesNewsDetails.setVisibility(View.VISIBLE);
                fifthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fifthImagesNewsDetails.setVisibility(View.VISIBLE);
                sixthImagesNewsDetails.setPadding(1, 0, 1, 1);
                sixthImagesNewsDetails.setVisibility(View.VISIBLE);
                seventhImagesNewsDetails.setPadding(1, 0, 1, 1);
                seventhImagesNewsDetails.setVisibility(View.VISIBLE);
                eightthImagesNewsDetails.setPadding(1, 0, 1, 1);
                eightthImagesNewsDetails.setVisibility(View.VISIBLE);
                mProgess17.setVisibility(ProgressBar.GONE);
                mProgess18.setVisibility(ProgressBar.GONE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                ninethImagesNewsDetails.setVisibility(View.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else if (newsDetails.getNewsThumbImages().size() < 19) {
                // Sizes 17 and 18 give nine rows. Row ten and its bars 19 and 20 stay hidden.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 0);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                thirdImagesNewsDetails.setPadding(1, 0, 1, 0);
                thirdImagesNewsDetails.setVisibility(View.VISIBLE);
                fourthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fourthImagesNewsDetails.setVisibility(View.VISIBLE);
                fifthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fifthImagesNewsDetails.setVisibility(View.VISIBLE);
                sixthImagesNewsDetails.setPadding(1, 0, 1, 1);
                sixthImagesNewsDetails.setVisibility(View.VISIBLE);
                seventhImagesNewsDetails.setPadding(1, 0, 1, 1);
                seventhImagesNewsDetails.setVisibility(View.VISIBLE);
                eightthImagesNewsDetails.setPadding(1, 0, 1, 1);
                eightthImagesNewsDetails.setVisibility(View.VISIBLE);
                ninethImagesNewsDetails.setPadding(1, 0, 1, 1);
                ninethImagesNewsDetails.setVisibility(View.VISIBLE);
                mProgess19.setVisibility(ProgressBar.GONE);
                mProgess20.setVisibility(ProgressBar.GONE);
                tenthImagesNewsDetails.setVisibility(View.GONE);
            } else {
                // Sizes 19 and up show all ten rows and hide no bars in this branch. With exactly
                // 19 thumbnails, slot 20's container is made INVISIBLE below. With more than 20,
                // the extra entries have no slot, and the loop's switch matches no case for them.
                fistImagesNewsDetails.setPadding(1, 1, 1, 0);
                fistImagesNewsDetails.setVisibility(View.VISIBLE);
                secondImagesNewsDetails.setPadding(1, 0, 1, 0);
                secondImagesNewsDetails.setVisibility(View.VISIBLE);
                thirdImagesNewsDetails.setPadding(1, 0, 1, 0);
                thirdImagesNewsDetails.setVisibility(View.VISIBLE);
                fourthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fourthImagesNewsDetails.setVisibility(View.VISIBLE);
                fifthImagesNewsDetails.setPadding(1, 0, 1, 1);
                fifthImagesNewsDetails.setVisibility(View.VISIBLE);
                sixthImagesNewsDetails.setPadding(1, 0, 1, 1);
                sixthImagesNewsDetails.setVisibility(View.VISIBLE);
                seventhImagesNewsDetails.setPadding(1, 0, 1, 1);
                seventhImagesNewsDetails.setVisibility(View.VISIBLE);
                eightthImagesNewsDetails.setPadding(1, 0, 1, 1);
                eightthImagesNewsDetails.setVisibility(View.VISIBLE);
                ninethImagesNewsDetails.setPadding(1, 0, 1, 1);
                ninethImagesNewsDetails.setVisibility(View.VISIBLE);
                tenthImagesNewsDetails.setPadding(1, 0, 1, 1);
                tenthImagesNewsDetails.setVisibility(View.VISIBLE);
            }

            // Each check handles the second slot of one row. A size below 2k means slot 2k gets no
            // image, so its container becomes INVISIBLE and its bar GONE, since no load will ever
            // report back for it. Example: size 7 passes the checks for 2, 4 and 6 and hides
            // containers 8 through 20.
            if (newsDetails.getNewsThumbImages().size() < 2) {
                mProgess2.setVisibility(ProgressBar.GONE);
                newsLayoutImage2.setVisibility(RelativeLayout.INVISIBLE);
            }
            if (newsDetails.getNewsThumbImages().size() < 4) {
                mProgess4.setVisibility(ProgressBar.GONE);
                newsLayoutImage4.setVisibility(RelativeLayout.INVISIBLE);
            }

            if (newsDetails.getNewsThumbImages().size() < 6) {
                mProgess6.setVisibility(ProgressBar.GONE);
                newsLayoutImage6.setVisibility(RelativeLayout.INVISIBLE);
            }
            if (newsDetails.getNewsThumbImages().size() < 8) {
                mProgess8.setVisibility(ProgressBar.GONE);
                newsLayoutImage8.setVisibility(RelativeLayout.INVISIBLE);
            }
            if (newsDetails.getNewsThumbImages().size() < 10) {
                mProgess10.setVisibility(ProgressBar.GONE);
                newsLayoutImage10.setVisibility(RelativeLayout.INVISIBLE);
            }
            if (newsDetails.getNewsThumbImages().size() < 12) {
                mProgess12.setVisibility(ProgressBar.GONE);
                newsLayoutImage12.setVisibility(RelativeLayout.INVISIBLE);
            }
            if (newsDetails.getNewsThumbImages().size() < 14) {
                mProgess14.setVisibility(ProgressBar.GONE);
                newsLayoutImage14.setVisibility(RelativeLayout.INVISIBLE);
            }
            if (newsDetails.getNewsThumbImages().size() < 16) {
                mProgess16.setVisibility(ProgressBar.GONE);
                newsLayoutImage16.setVisibility(RelativeLayout.INVISIBLE);
            }
            if (newsDetails.getNewsThumbImages().size() < 18) {
                mProgess18.setVisibility(ProgressBar.GONE);
                newsLayoutImage18.setVisibility(RelativeLayout.INVISIBLE);
            }
            if (newsDetails.getNewsThumbImages().size() < 20) {
                mProgess20.setVisibility(ProgressBar.GONE);
                newsLayoutImage20.setVisibility(RelativeLayout.INVISIBLE);
            }

            // Starts one load per thumbnail, in list order. i is zero-based and slot numbers are
            // one-based, hence the switch on i+1. Indices from 20 upward match no case and are
            // dropped, so at most twenty images load for a page.
            for (int i = 0; i < newsDetails.getNewsThumbImages().size(); i++) {
                NewsItem newsItem = new NewsItem();

                newsItem.setView(view);

                switch(i+1){
                    case 1:
                        // The load listener hides slot 1's progress bar whenever its callback
                        // runs, whether the load succeeded or not, and passes the result through
                        // unchanged. It is attached before setImageUrl, so it is already in place
                        // when the load is requested. Each of the other nineteen cases repeats
                        // this pattern with its own slot and bar.
                        mImage1.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess1.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        // get(i) reads the index the switch mapped to slot 1, so slot n shows list
                        // entry n-1 in every case.
                        mImage1.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 2:
                        mImage2.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess2.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage2.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 3:
                        mImage3.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess3.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage3.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 4:
                        mImage4.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess4.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage4.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 5:
                        mImage5.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess5.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage5.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 6:
                        mImage6.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess6.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage6.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 7:
                        mImage7.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess7.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage7.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 8:
                        mImage8.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess8.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage8.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 9:
                        mImage9.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess9.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage9.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 10:
                        mImage10.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess10.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage10.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 11:
                        mImage11.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess11.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage11.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 12:
                        mImage12.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess12.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage12.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 13:
                        mImage13.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess13.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage13.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 14:
                        mImage14.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess14.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage14.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 15:
                        mImage15.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess15.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage15.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 16:
                        mImage16.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess16.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage16.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 17:
                        mImage17.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess17.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage17.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 18:
                        mImage18.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess18.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage18.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 19:
                        mImage19.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess19.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        mImage19.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;
                    case 20:
                        mImage20.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
                            @Override
                            public boolean onImageLoaded(boolean result) {
                                mProgess20.setVisibility(ProgressBar.GONE);
                                return result;
                            }
                        });
                        // Slot 20 is the last one, so thumbnail index 19 is the highest that gets
                        // a view.
                        mImage20.setImageUrl(newsDetails.getNewsThumbImages().get(i));
                        break;

                }
            }
		}
		// Returns the view it was given, now populated. With a null entry, the returned view has
		// only fonts, top scroll and hidden rows applied.
		return view;
	}

    /**
     * Same value as getCount, read from whichever array is current.
     */
    public int getNewsDetailsArraySize(){
        return newsDetailsArray.length;
    }

    /**
     * Swaps the backing array without notifying the ViewPager. A caller has to call
     * notifyDataSetChanged afterwards: ViewPager throws IllegalStateException when it sees the
     * count change without that call. Because getItemPosition returns POSITION_NONE, that
     * notification rebuilds every live page from the new array.
     */
    public void setNewsDetailsArray(NewsDetails[] newsDetailsArray) {
        this.newsDetailsArray = newsDetailsArray;
    }

    /**
     * Part of the TaskManager listener contract. The adapter has no state of its own to update, so
     * the only action is forwarding the error to mListener.
     */
    @Override
    public void connexionError() {
        mListener.connexionError();
    }

    /**
     * Implemented by the object passed to the constructor, to hear about connection errors that
     * reach this adapter through TaskManager.
     */
    public interface NewsDetailsPageAdapterListener {

        /**
         * Takes no arguments, so the receiver learns only that a connection error happened, not
         * which task or page it came from.
         */
        public void connexionError();
    }
}
