package com.lorberex.android.objects;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorberex.android.R;

/**
 * Clasa care gestioneaza un OnTouchListener al butonului de "More Informations" de pe ecranul de detalii al unui ceas.
 */
public class WatchDetailsMoreOnTouchListener implements View.OnTouchListener {

    /**
     * Any value other than 0 is handled as the Less state, because every check below tests only
     * for 0.
     */
    private int moreLessInfos;  //0 pentru MoreInfos, 1 pentru LessInfos
    private ScrollViewExt scrollView;
    private RelativeLayout moreInfosLayout;
    private ImageView moreInfosButton;

    public WatchDetailsMoreOnTouchListener(int moreLessInfos, ScrollViewExt scrollView, RelativeLayout moreInfosLayout, ImageView moreInfosButton) {
        this.scrollView = scrollView;
        this.moreLessInfos = moreLessInfos;
        this.moreInfosLayout = moreInfosLayout;
        this.moreInfosButton = moreInfosButton;
    }

    //Seteaza valoarea lui moreLessInfos
    public void setMoreLessInfos(int moreLessInfos){
        // Only updates the state. The button image stays as it is, so the caller must set the
        // matching image.
        this.moreLessInfos = moreLessInfos;
    }

    //onTouch pentru butonul de "More Informations"
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        // A press only shows the pressed image. The state changes only on ACTION_UP, so a
        // cancelled touch leaves it as it was.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) { //Cand butonul este tinut apasat:
            if (moreLessInfos == 0) {
                moreInfosButton.setImageResource(R.drawable.watch_details_more_info_selected);  //Schimbam imaginea pe cea corespunzatoare pentru More Informations
            } else {
                moreInfosButton.setImageResource(R.drawable.watch_details_less_info_selected);  //Schimbam imaginea pe cea corespunzatoare pt Less Informations
            }
        } else if(motionEvent.getAction() == MotionEvent.ACTION_UP){ //Cand se ridica degetul de pe buton:
            if (moreLessInfos == 0) {  //In cazul in care butonul era setat pe MoreInfos
                // getY() is relative to the layout's parent and is cut to an int. The target is
                // right only when that parent is the scroll content.
                scrollView.smoothScrollTo(0, (int)moreInfosLayout.getY());  //Scrollam in jos pana la pozitia specificata de moreInfosLayout
                moreInfosButton.setImageResource(R.drawable.watch_details_less_info);   //Schimbam imaginea pe Less Informations
                // The state flips last, so the next release takes the other branch and scrolls
                // back up.
                moreLessInfos = 1;
            } else {
                scrollView.smoothScrollTo(0, 0);    //Scrollam in sus pana la pozitia initiala a ecranului
                moreInfosButton.setImageResource(R.drawable.watch_details_more_info);
                moreLessInfos = 0;
            }
        } else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL){   //Cand atingerea este anulata: revenim la imaginea corespunzatoare starii curente
            if (moreLessInfos == 0) {
                moreInfosButton.setImageResource(R.drawable.watch_details_more_info);
            } else {
                moreInfosButton.setImageResource(R.drawable.watch_details_less_info);
            }
        }

        // Every event is consumed. Returning false on ACTION_DOWN would stop the later UP and
        // CANCEL events from reaching this listener.
        return true;
    }
}
