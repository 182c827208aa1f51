package pelrano.drpcivehun;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON answers into the app's objects and tells whether a network is there.
 */
public class WebServiceReader {
    private Context context;

    public WebServiceReader() {
    }

    public WebServiceReader(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        return Connectivity.isConnected(context);
    }

    /**
     * {"questions":[{"id","question","a","b","c","image","correct"}]} to the quiz's questions,
     * numbered from 1; "correct" is in the 1/3/5 sum code. A bad answer gives an empty list.
     */
    public List<Intrebari> processQuestionsJsonData(String json) {
        List<Intrebari> questions = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("questions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject q = array.getJSONObject(i);
                questions.add(new Intrebari(i + 1, q.getString("id"), q.getString("question"), q.getString("a"),
                        q.getString("b"), q.getString("c"), q.optString("image", ""), q.getInt("correct")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * {"indicatoare":[{"category","name","description","image"}]} to the signs of one category.
     */
    public List<Indicator> processIndicatoareJsonData(String json, String categoryId) {
        List<Indicator> signs = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("indicatoare");
            for (int i = 0; i < array.length(); i++) {
                JSONObject sign = array.getJSONObject(i);
                if (sign.getString("category").equals(categoryId)) {
                    signs.add(new Indicator(sign.getString("name"), sign.getString("description"), sign.getString("image")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signs;
    }
}
