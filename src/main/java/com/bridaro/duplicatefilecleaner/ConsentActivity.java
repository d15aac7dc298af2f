/*
 * Asks once how ads may be personalized and records the answer in the private "PREFS" preferences
 * under "consent", which stays "none" until a button is pressed. Each button writes its value and
 * opens MainActivity. On later launches a stored value sends the user straight there.
 * DuplicatesActivity reads the same key to choose its ad request.
 */
package com.bridaro.duplicatefilecleaner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        final SharedPreferences sharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        // "none" is both the default for a missing key and the marker for no answer yet, so any
        // stored value skips the choice.
        String consent = sharedPreferences.getString("consent", "none");
        if (!consent.equals("none")) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
        TextView textView = findViewById(R.id.textView);
        textView.setText(fromHtmlCompat(getString(R.string.text_consent)));
        // LinkMovementMethod makes links in the HTML consent text tappable; without it they render
        // but do nothing when tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button b_yes = findViewById(R.id.b_yes);
        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                // apply() writes to disk in the background, but the in-memory value changes at
                // once, so the next screen already sees it.
                editor.putString("consent", "personalized");
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);

                finish();
            }
        });

        Button b_no = findViewById(R.id.b_no);
        b_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                // Same flow as the yes button, but the stored value makes later ad requests carry
                // the non-personalized flag.
                editor.putString("consent", "non-personalized");
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);

                finish();
            }
        });



    }

    @SuppressWarnings("deprecation")
    private Spanned fromHtmlCompat(String text) {
        // Html.fromHtml(String, int) exists only from API 24; older devices use the deprecated
        // one-argument form, which the suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }
}
