/*
 * Shows a redemption pin passed in through the launching intent. When the user taps the return
 * button, it asks for confirmation before going to the main screen, because once the user leaves,
 * the pin is not shown again on this screen.
 */
package com.melmenix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmenix.R;
import com.melmenix.constants.Constant;

public class showPinRedeptionActivity extends AppCompatActivity {

    TextView txtVerPin;
    Button btnVolverHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pin_redeption);
        // The pin is read from the intent extra under Constant.PIN. When that extra is missing,
        // the value is null and the label reads the prefix followed by the text "null".
        String pinObtenido= getIntent().getStringExtra(Constant.PIN);

        txtVerPin = findViewById(R.id.tv_pin_redencion);
        btnVolverHome = findViewById(R.id.btnVolverHome);

        txtVerPin.setText("Por favor dicte este pin: "+pinObtenido);

        btnVolverHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarPopUp();
            }
        });
    }

    /**
     * Builds a confirmation dialog from a custom layout whose text view holds the warning. The
     * positive button opens MainActivity and finishes this activity. The negative button only
     * dismisses the dialog, leaving the pin on screen.
     */
    private void mostrarPopUp(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(showPinRedeptionActivity.this);
        LayoutInflater inflater = getLayoutInflater();

        // Inflating with a null parent is allowed here because the builder attaches the view to
        // the dialog through setView.
        View alertDialogView = inflater.inflate(R.layout.stellar_dialog_progress_recuperando_pin, null);
        String txt= "No podra volver a ver a su pin de redencion. ¿ Seguro que desea salir? ";
        TextView tvPin = alertDialogView.findViewById(R.id.tv_mostrar_pin);

        tvPin.setText(txt);

        alertDialogBuilder.setView(alertDialogView);
        alertDialogBuilder.setPositiveButton("SI, SEGURO DESEO SALIR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent ir_a_home = new Intent(showPinRedeptionActivity.this, MainActivity.class);
                startActivity(ir_a_home);
                // Finishing removes this screen from the back stack, so pressing back from
                // MainActivity cannot return to the pin.
                finish();
            }
        });

        alertDialogBuilder.setNegativeButton("NO SALIR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
