/*
 * Stand-in for the GDPR consent library's own screen: each request with its title, texts, link
 * and a choice; OK stores the answers and returns RESULT_OK with CONSENT_CHANGED.
 */
package dae.gdprconsent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConsentScreenActivity extends Activity {
    static final String EXTRA_REQUESTS = "requests";
    public static final String CONSENT_CHANGED = "CONSENT_CHANGED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        final ArrayList<ConsentRequest> requests = (ArrayList<ConsentRequest>) getIntent().getSerializableExtra(EXTRA_REQUESTS);
        final Map<String, CheckBox> choices = new HashMap<>();

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(32, 32, 32, 32);
        for (ConsentRequest request : requests) {
            TextView title = text(list, request.title);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            text(list, request.text);
            text(list, request.longText);
            Linkify.addLinks(text(list, request.link), Linkify.WEB_URLS);
            CheckBox choice = new CheckBox(this);
            choice.setText(request.shortTitle);
            choice.setChecked(ConsentHelper.prefs(this).getBoolean(request.key, request.checkedByDefault));
            list.addView(choice);
            choices.put(request.key, choice);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Boolean> given = new HashMap<>();
                for (Map.Entry<String, CheckBox> entry : choices.entrySet()) {
                    given.put(entry.getKey(), entry.getValue().isChecked());
                }
                setResult(RESULT_OK, new Intent().putExtra(CONSENT_CHANGED, ConsentHelper.save(ConsentScreenActivity.this, given)));
                finish();
            }
        });
        list.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private TextView text(LinearLayout list, String value) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setPadding(0, 8, 0, 8);
        list.addView(view);
        return view;
    }
}
