package com.lorberex.android.objects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorberex.android.R;

/**
 * Dialog cu textul si cu butoanele "Yes" si "No" asociate unei actiuni ce urmeaza sa fie efectuata, "daca este cazul".
 */
public class YesNoDialogFragment extends DialogFragment {

    //Tipurile de dialog
    public final static int YES_NO_CALL_DIALOG = 0;
    /**
     * Echoed back to the listener, so one listener can tell apart several dialogs it opened.
     */
    public final static int YES_NO_FAV_EMAIL_DIALOG = 1;

    private String alertTitle;          //Titlul si continutul textual al AlertDialog-ului
    private String alertContent;
    /**
     * Expected to be one of the YES_NO_ constants. No check is made, and any int is passed through
     * unchanged.
     */
    private int dialogType;             //Fiecare mesaj prezent in cadrul aplicatiei care are nevoie de un dialog (alerta) in care sa existe minim o optiune "No" si una "Yes"
                                        // va avea dalogType specific(constante)
    private TextView titleTextView;     //Elementele de TextView din layout-ul asociat ferestrei "modale"
    private TextView descriptionTextView;


    //Interfata generica catre wrapper(s)
    public interface YesNoDialogListener {
        /**
         * dialogType is the same value that was given to the constructor.
         */
        void onDialogPositiveClick(DialogFragment dialog, int dialogType);
        void onDialogNegativeClick(DialogFragment dialog, int dialogType);
    }

    //Obiect, unde salvam referinta catre implementarea interfetei YesNoDialogListener
    private YesNoDialogListener mListener;

    //Constructor used by the framework to make the dialog again after a restore, as on rotation
    public YesNoDialogFragment(){
        super();
    }

    //Constructor
    public YesNoDialogFragment(YesNoDialogListener mListener, String alertTitle, String alertContent, int dialogType){
        super();

        this.alertTitle = alertTitle;
        this.alertContent = alertContent;
        this.dialogType = dialogType;
        this.mListener = mListener;
    }

    //onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again after a restore, the dialog has lost its listener and texts, while the screen
        // behind it is built anew; so it closes unseen.
        if (mListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    //onCreateDialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is non-null only while the fragment is attached, which holds during
        // onCreateDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());   //Builder pentru AlertDialog
        LayoutInflater inflater = getActivity().getLayoutInflater();    //LayoutInflater-ul activitatii

        // A null parent is fine here because the builder places the view itself. The root's layout
        // parameters are ignored.
        View rootDialog = inflater.inflate(R.layout.yes_no_alert_dialog, null);     //Layout-ul ferestrei "modale" (notice layout-ul "yes_no_alert_dialog")

        titleTextView = (TextView) rootDialog.findViewById(R.id.alert_title);   //Titlul mesajului
        titleTextView.setText(alertTitle);  //Setarea textului din fereastra modala
        descriptionTextView = (TextView) rootDialog.findViewById(R.id.alert_content);   //Content-ul mesajului alertei
        descriptionTextView.setText(alertContent);  //Setarea textului din fereastra modala

        builder.setView(rootDialog)     //Construim fereastra "modala"
                .setPositiveButton(R.string.notice_alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Atunci cand apasam butonul de Da, va fi apelata functia onDialogPositiveClick din listener

                        mListener.onDialogPositiveClick(YesNoDialogFragment.this, dialogType);

                        // cancel() rather than dismiss(), so any cancel listener on the dialog
                        // runs after both Yes and No.
                        getDialog().cancel();
                    }
                })
                .setNegativeButton(R.string.notice_alert_no, new DialogInterface.OnClickListener() {     //Butonul de Nu
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Atunci cand apasam butonul de Nu, va fi apelata functia onDialogNegativeClick din listener

                        mListener.onDialogNegativeClick(YesNoDialogFragment.this, dialogType);

                        getDialog().cancel();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    //Getter
    public int getDialogType() {
        // Returns the value fixed at construction. No setter exists.
        return dialogType;
    }

}
