/*
 * Lets the user write feedback and hands it to an email app. onCreate fills the country field from
 * Utils.getCountryName, and sendFeedback, which takes the clicked View, builds a mailto intent
 * from both fields, opens a chooser and closes the screen.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.bralerel.groups_for_whatsapp.utils.Utils;

public class FeedbackActivity extends AppCompatActivity {

    private EditText etCountry;
    private EditText etText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Utils.mostrarBotaoVoltarNoActionBar(this);

        etCountry = findViewById(R.id.et_msg_pais);
        etText = findViewById(R.id.et_msg_texto);
        etCountry.setText(Utils.getCountryName(this));
    }

    /**
     * Empty message text only shows a toast and keeps the form open. An empty country leaves the
     * text as typed; for country Brazil and text Hi, the body becomes the app name line, Country:
     * Brazil, a blank line, then Hi.
     */
    public void sendFeedback(View view) {
        String texto = etText.getText().toString();
        if (texto.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.msg_toast), Toast.LENGTH_SHORT).show();
        } else {
            String country = etCountry.getText().toString();
            if (!country.isEmpty()) {
                texto = "Groups for WhatsAPP. \nCountry: " + country + "\n\n" + texto;
            }

            String enviarSugestao = getString(R.string.menu_send_feedback);
            String assunto = getString(R.string.msg_feedback);

            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@example.com"));
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
            email.putExtra(Intent.EXTRA_SUBJECT, assunto);
            email.putExtra(Intent.EXTRA_TEXT, texto);
            startActivity(Intent.createChooser(email, enviarSugestao + ":"));

            // The screen closes right after the chooser starts, so coming back from the mail app
            // lands on the previous screen, not on this form.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
