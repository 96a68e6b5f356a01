package com.lorberex.android.objects;

import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorberex.android.R;

/**
 * Clasa care gestioneaza un OnTouchListener al sagetii din dreapta de pe ecranul de detalii al unui ceas.
 */
public class WatchDetailsRightArrowOnTouchListener implements View.OnTouchListener {

    private ImageView rightArrow;               //Imaginea sagetii din dreapta de pe ecranul de detalii al unui ceas
    /**
     * Fixed when the listener is built. The listener must be rebuilt if the page moves.
     */
    private int position;                       //Pozitia ceasului in colectie
    private PagerAdapter pagerAdapter;          //Adapter-ul paginii
    private RightArrowTouchUpListener mListener;    //Listener care gestioneaza evenimentul in care se foloseste sageata din dreapta

    public WatchDetailsRightArrowOnTouchListener(RightArrowTouchUpListener mListener, int position, PagerAdapter pagerAdapter, ImageView rightArrow){
        this.rightArrow = rightArrow;
        this.position = position;
        this.pagerAdapter = pagerAdapter;
        this.mListener = mListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Read on every event, so adapter changes take effect at once. On the last page, or with
        // an empty adapter (count - 1 = -1), nothing happens.
        if (position < pagerAdapter.getCount() - 1) {   //Verificam daca pozitia nu este ultima din colectie
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {   //Si, in cazul in care sagetii i se apeleaza onTouch

                rightArrow.setImageResource(R.drawable.watch_details_right_arrow_selected);     //Atunci schimbam imaginea pe cea corespunzatoare

            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {      //Sau in cazul in care se ridica degetul de pe imagine:

                rightArrow.setImageResource(R.drawable.watch_details_right_arrow);      //Schimbam imaginea la normal
                // With 5 pages, position 3 sends 4. Position 4 never gets here, so the index sent
                // is always a valid page at check time.
                mListener.onRightArrowTouchUp(position + 1);    //Apelam functia de listener

            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                rightArrow.setImageResource(R.drawable.watch_details_right_arrow);

            }
        }

        // Returned even on the last page, so views underneath never receive the touch.
        return true;
    }

    //Interfata pentru wrapper
    public interface RightArrowTouchUpListener {
        /**
         * Receives the index of the page to show, which is the current position + 1.
         */
        void onRightArrowTouchUp(int position);
    }
}
