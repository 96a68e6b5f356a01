/*
 * Holds the views of one watch-details page so that they can be found once and then read back
 * through getters. The constructor stores each reference in a field of the same name, and each
 * getter returns that field unchanged. There are no setters, but the fields are package-private
 * and not final, so other code in this package can still reassign them directly.
 */
package com.lorberex.android.objects;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Clasa care reprezinta ViewHolder-ul pentru fragmentele din sectiunea de detalii a ceasului.
 */
public class WatchDetailsViewHolder {

    ImageView moreInfosButton;                      //Imaginea butonului care schimba infos
    ScrollViewExt scrollView;                       //Scrolview-ul ecranului
    ImageView leftArrow,                            //Fiecare element din layout-ul xml
            rightArrow;
    RelativeLayout leftArrowLayout,
            rightArrowLayout;
    /**
     * Kept apart from the highlights label and content views; nothing in this class links the bar
     * to those text views or sets its visibility.
     */
    ProgressBar highlightsProgress;
    RelativeLayout moreInfosLayout;
    ImageView watchImage;
    TextView watchIdTextView;
    TextView watchNameTextView;
    /**
     * A view separate from watchReferenceLabel and watchReferenceContent below, so writing a
     * reference into one of them leaves the others unchanged.
     */
    TextView watchReferenceTextView;
    /**
     * Each watch attribute from here on has its own label and content pair, ten pairs in all, in
     * the same order as the constructor parameters.
     */
    TextView watchCollectionLabel;
    TextView watchCollectionContent;
    TextView watchVersionLabel;
    TextView watchVersionContent;
    TextView watchReferenceLabel;
    TextView watchReferenceContent;
    TextView watchHighlightsLabel;
    TextView watchHighlightsContent;
    TextView watchCrystalLabel;
    TextView watchCrystalContent;
    TextView watchCaseLabel;
    TextView watchCaseContent;
    TextView watchDialLabel;
    TextView watchDialContent;
    TextView watchWaterResistanceLabel;
    TextView watchWaterResistanceContent;
    TextView watchSizeLabel;
    TextView watchSizeContent;
    TextView watchMovementLabel;
    TextView watchMovementContent;
    /**
     * The only LinearLayout in the holder; this class does nothing with it beyond storing it.
     */
    LinearLayout isFavoriteLayout;

    /**
     * Takes 33 references in a fixed order: nine layout and image views, then 23 TextViews in a
     * row. Because those 23 share one type, swapping two of them, such as a label and its content,
     * still compiles and silently fills the wrong view. No argument is checked, so a null argument
     * is stored and later returned as null by its getter.
     */
    public WatchDetailsViewHolder(ImageView moreInfosButton,        //Constructor
                                  ScrollViewExt scrollView,
                                  ImageView leftArrow,
                                  ImageView rightArrow,
                                  RelativeLayout leftArrowLayout,
                                  RelativeLayout rightArrowLayout,
                                  ProgressBar highlightsProgress,
                                  RelativeLayout moreInfosLayout,
                                  ImageView watchImage,
                                  TextView watchIdTextView,
                                  TextView watchNameTextView,
                                  TextView watchReferenceTextView,
                                  TextView watchCollectionLabel,
                                  TextView watchCollectionContent,
                                  TextView watchVersionLabel,
                                  TextView watchVersionContent,
                                  TextView watchReferenceLabel,
                                  TextView watchReferenceContent,
                                  TextView watchHighlightsLabel,
                                  TextView watchHighlightsContent,
                                  TextView watchCrystalLabel,
                                  TextView watchCrystalContent,
                                  TextView watchCaseLabel,
                                  TextView watchCaseContent,
                                  TextView watchDialLabel,
                                  TextView watchDialContent,
                                  TextView watchWaterResistanceLabel,
                                  TextView watchWaterResistanceContent,
                                  TextView watchSizeLabel,
                                  TextView watchSizeContent,
                                  TextView watchMovementLabel,
                                  TextView watchMovementContent,
                                  LinearLayout isFavoriteLayout) {
        // Each assignment copies one reference; the views themselves are shared with whoever built
        // the holder.
        this.moreInfosButton = moreInfosButton;
        this.scrollView = scrollView;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.leftArrowLayout = leftArrowLayout;
        this.rightArrowLayout = rightArrowLayout;
        this.highlightsProgress = highlightsProgress;
        this.moreInfosLayout = moreInfosLayout;
        this.watchImage = watchImage;
        this.watchIdTextView = watchIdTextView;
        this.watchNameTextView = watchNameTextView;
        this.watchReferenceTextView = watchReferenceTextView;
        this.watchCollectionLabel = watchCollectionLabel;
        this.watchCollectionContent = watchCollectionContent;
        this.watchVersionLabel = watchVersionLabel;
        this.watchVersionContent = watchVersionContent;
        this.watchReferenceLabel = watchReferenceLabel;
        this.watchReferenceContent = watchReferenceContent;
        this.watchHighlightsLabel = watchHighlightsLabel;
        this.watchHighlightsContent = watchHighlightsContent;
        this.watchCrystalLabel = watchCrystalLabel;
        this.watchCrystalContent = watchCrystalContent;
        this.watchCaseLabel = watchCaseLabel;
        this.watchCaseContent = watchCaseContent;
        this.watchDialLabel = watchDialLabel;
        this.watchDialContent = watchDialContent;
        this.watchWaterResistanceLabel = watchWaterResistanceLabel;
        this.watchWaterResistanceContent = watchWaterResistanceContent;
        this.watchSizeLabel = watchSizeLabel;
        this.watchSizeContent = watchSizeContent;
        this.watchMovementLabel = watchMovementLabel;
        this.watchMovementContent = watchMovementContent;
        this.isFavoriteLayout = isFavoriteLayout;
    }

    //Getters
    public ImageView getMoreInfosButton() {
        return moreInfosButton;
    }

    /**
     * Returns a ScrollViewExt, the same type that WatchDetailsMoreOnTouchListener takes together
     * with a RelativeLayout and an ImageView.
     */
    public ScrollViewExt getScrollView() {
        return scrollView;
    }

    public ImageView getLeftArrow() {
        return leftArrow;
    }

    /**
     * The arrow image is kept separate from its enclosing layout, because
     * WatchDetailsRightArrowOnTouchListener swaps images on an ImageView and does not work on a
     * layout.
     */
    public ImageView getRightArrow() {
        return rightArrow;
    }

    public RelativeLayout getLeftArrowLayout() {
        return leftArrowLayout;
    }

    /**
     * Returns the layout around the right arrow rather than the arrow itself; callers that need
     * the image should use getRightArrow.
     */
    public RelativeLayout getRightArrowLayout() {
        return rightArrowLayout;
    }

    public ProgressBar getHighlightsProgress() {
        return highlightsProgress;
    }

    /**
     * When WatchDetailsMoreOnTouchListener is given this layout, it scrolls to the layout's getY()
     * value. That value is read at each touch, so it follows the layout's current position.
     */
    public RelativeLayout getMoreInfosLayout() {
        return moreInfosLayout;
    }

    public ImageView getWatchImage() {
        return watchImage;
    }

    public TextView getWatchIdTextView() {
        return watchIdTextView;
    }

    public TextView getWatchNameTextView() {
        return watchNameTextView;
    }

    /**
     * Not the same view as getWatchReferenceContent; the two getters return different fields.
     */
    public TextView getWatchReferenceTextView() {
        return watchReferenceTextView;
    }

    public TextView getWatchCollectionLabel() {
        return watchCollectionLabel;
    }

    public TextView getWatchCollectionContent() {
        return watchCollectionContent;
    }

    public TextView getWatchVersionLabel() {
        return watchVersionLabel;
    }

    public TextView getWatchVersionContent() {
        return watchVersionContent;
    }

    public TextView getWatchReferenceLabel() {
        return watchReferenceLabel;
    }

    /**
     * The content half of the reference pair, as opposed to the standalone reference view returned
     * by getWatchReferenceTextView.
     */
    public TextView getWatchReferenceContent() {
        return watchReferenceContent;
    }

    public TextView getWatchHighlightsLabel() {
        return watchHighlightsLabel;
    }

    public TextView getWatchHighlightsContent() {
        return watchHighlightsContent;
    }

    public TextView getWatchCrystalLabel() {
        return watchCrystalLabel;
    }

    public TextView getWatchCrystalContent() {
        return watchCrystalContent;
    }

    public TextView getWatchCaseLabel() {
        return watchCaseLabel;
    }

    public TextView getWatchCaseContent() {
        return watchCaseContent;
    }

    public TextView getWatchDialLabel() {
        return watchDialLabel;
    }

    public TextView getWatchDialContent() {
        return watchDialContent;
    }

    public TextView getWatchWaterResistanceLabel() {
        return watchWaterResistanceLabel;
    }

    public TextView getWatchWaterResistanceContent() {
        return watchWaterResistanceContent;
    }

    public TextView getWatchSizeLabel() {
        return watchSizeLabel;
    }

    public TextView getWatchSizeContent() {
        return watchSizeContent;
    }

    public TextView getWatchMovementLabel() {
        return watchMovementLabel;
    }

    public TextView getWatchMovementContent() {
        return watchMovementContent;
    }

    /**
     * The last getter; there is one getter for each of the 33 fields, all returning the field as
     * stored.
     */
    public LinearLayout getIsFavoriteLayout() {
        return isFavoriteLayout;
    }
}
