/*
 * Runs a timed driving-theory style exam for one category: it loads a question list from a web
 * service, shows one question at a time with three answer rows the user can toggle, and scores
 * each submission against an encoded set of right answers. The `questions` list, the current
 * question, the selection flags, the right and wrong counters and the countdown are shared fields
 * that every handler reads and changes. A fresh exam fetches questions by category and starts the
 * timer at the full interval. A resumed exam restores counters and remaining time from
 * SharedPreference and then fetches only the saved unanswered ids. When no HTTP reply arrives,
 * each primary fetch falls back to a backup host. The exam ends on reaching the mistake limit, on
 * running out of questions or on time-out, and it ends with a result dialog that can open a
 * per-question report.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dae.gdprconsent.ConsentHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley delivers responses and CountDownTimer delivers ticks on the main thread, so every field
 * below is read and written on that thread by click handlers, network listeners and the timer.
 */
public class ChestionarActivity extends Activity {
    /**
     * Question last returned by GetNextQuestion inside ShowChestionar, or null once none is left.
     * The image-retry click and the wrong-answer dialog read it.
     */
    Intrebari intrebare;
    /**
     * Set only when GetNextQuestion finds a question, so after it returns null this still holds
     * the last one shown. The Next, Skip and Report buttons all act on this question.
     */
    Intrebari intrebareCurenta;

    TextView tvNrRamase;
    TextView tvNrGresite;
    TextView tvNrCorecte;
    TextView tvQuestion;
    TextView tvTimer;
    TextView tvNext;
    TextView tvSkip;

    TextView tvA;
    TextView tvB;
    TextView tvC;

    /**
     * Read from the intent. It is the key under which SharedPreference keeps saved progress, and
     * it is sent as the cat parameter of the fresh-load requests.
     */
    String category = "";
    /**
     * Exam length in seconds. The default of 1800 gives a 30:00 countdown, and the result report
     * subtracts the remaining time from it to show the time used.
     */
    int interval = 0;

    /**
     * Selection state of the three answer rows. ToggleResponseClick flips them,
     * ResetResponseDesign clears them, and VerifyAnswer and getSelectedAnswers read them.
     */
    boolean clickedA = false;
    boolean clickedB = false;
    boolean clickedC = false;

    LinearLayout lnA;
    LinearLayout lnB;
    LinearLayout lnC;

    /**
     * Per-exam tallies. CheckIfFailedOrWin compares gresite with maxMistakes by equality, and the
     * intent can replace the default limit of 4.
     */
    int gresite = 0;
    int corecte = 0;
    int maxMistakes = 4;

    /**
     * Replaced whole by each successful load. List order is the order in which questions are
     * offered, and resumed lists are padded to the saved exam size.
     */
    List<Intrebari> questions;

    ImageView imgQuestion2;
    NetworkImageView imgQuestion;
    LinearLayout lnMain;
    ProgressBar progressBarIntrebari;
    public static boolean hasInternetConnection = true;
    /**
     * Static so that the static getImageListener can hide this loader once a bitmap arrives.
     */
    static ProgressBar progress_loader;

    private Tracker mTracker;

    private InterstitialAd mInterstitialAd;
    /**
     * Becomes true when the interstitial is closed. From then on, leaving the screen through the
     * back dialog navigates directly instead of showing the ad again.
     */
    private boolean wasAdShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chestionar);

        // Without analytics consent mTracker stays null, and no screen view is sent.
        if(ConsentHelper.hasConsent("ANALYTICS")){
            // Obtain the shared Tracker instance.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();

            mTracker.setScreenName("Screen : ChestionarActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        AppRater.app_launched(ChestionarActivity.this);

        new AdsManager(ChestionarActivity.this).ShowMobileAd(findViewById(R.id.adViewChestionar), getString(R.string.chetionarBottom));

        // Closing the interstitial is what moves the user on: the listener below opens the
        // category chooser. This is why the back dialog can show the ad and rely on this callback
        // to finish the navigation.
        mInterstitialAd = new AdsManager(ChestionarActivity.this).showInterstitialAd(getString(R.string.chestionarExitInterstitial));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                wasAdShown = true;
                StartChooseCategoryActivity();
            }
        });

        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        // A missing interval extra gives 1800 seconds. maxMistakes falls back to its field default
        // of 4.
        interval = intent.getIntExtra("interval", 1800);
        maxMistakes = intent.getIntExtra("maxMistakes", maxMistakes);

        // Without a category the user is sent back to the learning chooser.
        if (category == null || category.isEmpty())
            StartChooseLearningActivity();

        tvNrRamase = findViewById(R.id.tvNrRamase);
        tvNrGresite = findViewById(R.id.tvNrGresite);
        tvNrCorecte = findViewById(R.id.tvNrCorecte);
        tvTimer = findViewById(R.id.tvTimer);
        imgQuestion = findViewById(R.id.imgQuestion);
        imgQuestion2 = findViewById(R.id.imgQuestion2);

        tvQuestion = findViewById(R.id.tvQuestion);

        tvSkip = findViewById(R.id.tvSkip);
        tvNext = findViewById(R.id.tvNext);

        lnA = findViewById(R.id.lnA);
        lnB = findViewById(R.id.lnB);
        lnC = findViewById(R.id.lnC);

        tvA = findViewById(R.id.tvA);
        tvB = findViewById(R.id.tvB);
        tvC = findViewById(R.id.tvC);

        lnMain = findViewById(R.id.lnMain);
        // The question area stays hidden until a load succeeds. Every success listener makes it
        // visible.
        lnMain.setVisibility(View.GONE);

        progressBarIntrebari = findViewById(R.id.progressBarIntrebari);
        progress_loader = findViewById(R.id.progress_loader);

        // A non-empty id list means a saved exam exists for this category.
        if (!new SharedPreference(ChestionarActivity.this).getQuestionIds(category).isEmpty()) {
            // The dialog cannot be cancelled, so the user must choose between resuming and
            // starting over before anything is loaded.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setMessage(getString(R.string.infoStartExists));
            alertDialogBuilder.setPositiveButton(getString(R.string.infoStartContinue), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // getSavedQuestionaire only reads preferences and queues a request, so this
                    // catch sees only synchronous failures, such as unreadable saved data. Network
                    // failures arrive later through the request's own error listener.
                    try {
                        getSavedQuestionaire();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.infoErrorText), Toast.LENGTH_LONG).show();
                        new SharedPreference(ChestionarActivity.this).resetSavedData(category);
                        getDataFromWebService();
                    }
                }
            })
                    .setNegativeButton(getString(R.string.infoStartNew), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The old save is wiped first, so its ids cannot trigger the resume
                            // prompt again on the next visit.
                            new SharedPreference(ChestionarActivity.this).resetSavedData(category);
                            getDataFromWebService();
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        } else {
            // Clears leftover counters and time for this category even when no ids were saved, so
            // later saves start from a clean slate.
            new SharedPreference(ChestionarActivity.this).resetSavedData(category);
            getDataFromWebService();
        }

        lnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned state is stored back into the field because the helper receives the
                // flag by value and cannot change it itself.
                clickedA = ToggleResponseClick(lnA, clickedA, tvA);
            }
        });

        lnB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedB = ToggleResponseClick(lnB, clickedB, tvB);
            }
        });

        lnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedC = ToggleResponseClick(lnC, clickedC, tvC);
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyAnswer(intrebareCurenta);
            }
        });

        findViewById(R.id.tvReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportQuestion(intrebareCurenta);
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipCurrentQuestion(intrebareCurenta);
            }
        });

        imgQuestion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries a tapped image from the backup host by replacing "www" with "backup" in
                // the link. The rewritten link is stored on the question, so later taps reuse it.
                intrebare.imgLink = intrebare.imgLink.replace("www","backup");
                imgQuestion.setVisibility(View.GONE);
                loadImage(intrebare.imgLink, false);
            }
        });
    }

    /**
     * Fallback for a fresh load against the backup URL, with the same cat and dificult parameters
     * as the primary. Any failure here shows the network-error dialog, whose button returns to the
     * learning chooser.
     */
    public void getDataFromBackupWebService()
    {
        Boolean difficult = new SharedPreference(ChestionarActivity.this).getDifficulty();

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.apiURLBackup) + "&cat=" + category + "&dificult=" + (difficult ? "yes" : "no"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        lnMain.setVisibility(View.VISIBLE);

                        WebServiceReader webServiceReader = new WebServiceReader();
                        questions = webServiceReader.processQuestionsJsonData(response);

                        // The progress bar works in percent, because ShowChestionar sets answered
                        // × 100 / total.
                        progressBarIntrebari.setMax(100);

                        // A fresh exam starts with every question remaining, zero right and zero
                        // wrong, and with the timer at the full interval. Resumed loads skip the
                        // timer because getSavedQuestionaire has already started it.
                        UpdateCounters(GetRemainingQuestions(), 0, 0);
                        reverseTimer(interval, tvTimer);

                        ShowChestionar();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
                            alertDialogBuilder.setTitle(getString(R.string.attentionText));
                            alertDialogBuilder.setMessage(getString(R.string.networkError));
                            alertDialogBuilder.setPositiveButton(getString(R.string.okText),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            StartChooseLearningActivity();
                                        }
                                    });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                    }
                });
        // The backup request waits 20 seconds before its first timeout and is retried once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Primary fresh load for the category. The difficulty preference is sent as yes or no.
     */
    public void getDataFromWebService() {
        Boolean difficult = new SharedPreference(ChestionarActivity.this).getDifficulty();

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.apiURL) + "&cat=" + category + "&dificult=" + (difficult ? "yes" : "no"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        lnMain.setVisibility(View.VISIBLE);

                        WebServiceReader webServiceReader = new WebServiceReader();
                        questions = webServiceReader.processQuestionsJsonData(response);

                        progressBarIntrebari.setMax(100);

                        UpdateCounters(GetRemainingQuestions(), 0, 0);
                        reverseTimer(interval, tvTimer);

                        ShowChestionar();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null networkResponse means no HTTP reply arrived (for example a
                        // timeout or no connection), so the backup host is tried. Any error status
                        // shows the error dialog, as does any failure of the backup, unless the quiz
                        // was left.
                        if (error.networkResponse == null) {
                            getDataFromBackupWebService();
                        } else if (!isFinishing()) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
                            alertDialogBuilder.setTitle(getString(R.string.attentionText));
                            alertDialogBuilder.setMessage(getString(R.string.networkError));
                            alertDialogBuilder.setPositiveButton(getString(R.string.okText),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            StartChooseLearningActivity();
                                        }
                                    });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                    }
                });
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Resume fetch from the backup host. qids is the comma-separated list written by
     * saveChestionaire, and questionCount is the exam size saved with it. Counters show the
     * restored tallies rather than zeros.
     */
    public void getQuestionsFromBackupWebService(String qids, final int questionCount) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.apiURLBackup) + "&saves=1&qids=" + qids,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        lnMain.setVisibility(View.VISIBLE);

                        WebServiceReader webServiceReader = new WebServiceReader();
                        questions = webServiceReader.processQuestionsJsonData(response);

                        // Pads the list with placeholder questions marked as answered so its size
                        // matches the saved count. With that, the progress percentage and the
                        // final score are still computed against the full exam size even though
                        // only unanswered ids were fetched. It stops at questionCount entries.
                        for (int i = questions.size(); i < questionCount; i++) {
                            questions.add(new Intrebari(i, "", "", "", "", "", "", 0, true));
                        }

                        UpdateCounters(GetRemainingQuestions(), corecte, gresite);

                        ShowChestionar();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
                            alertDialogBuilder.setTitle(getString(R.string.attentionText));
                            alertDialogBuilder.setMessage(getString(R.string.networkError));
                            alertDialogBuilder.setPositiveButton(getString(R.string.okText),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            StartChooseLearningActivity();
                                        }
                                    });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Primary resume fetch. It falls back to getQuestionsFromBackupWebService in the same way the
     * fresh load falls back to its backup.
     */
    public void getQuestionsFromWebService(final String qids, final int questionCount) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.apiURL) + "&saves=1&qids=" + qids,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        lnMain.setVisibility(View.VISIBLE);

                        WebServiceReader webServiceReader = new WebServiceReader();
                        questions = webServiceReader.processQuestionsJsonData(response);

                        // Example: a saved exam of 26 questions with 10 unanswered ids returns 10
                        // questions, and 16 placeholders are added. Remaining then shows 10, and
                        // the bar shows 16 × 100 / 26 = 61 percent.
                        for (int i = questions.size(); i < questionCount; i++) {
                            questions.add(new Intrebari(i, "", "", "", "", "", "", 0, true));
                        }

                        UpdateCounters(GetRemainingQuestions(), corecte, gresite);

                        ShowChestionar();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse == null) {
                            getQuestionsFromBackupWebService(qids, questionCount);
                        } else if (!isFinishing()) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
                            alertDialogBuilder.setTitle(getString(R.string.attentionText));
                            alertDialogBuilder.setMessage(getString(R.string.networkError));
                            alertDialogBuilder.setPositiveButton(getString(R.string.okText),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            StartChooseLearningActivity();
                                        }
                                    });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                    }
                });
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Restores the tallies and starts the countdown from the saved remaining time before the
     * questions arrive. The question request is sent last.
     */
    public void getSavedQuestionaire() {
        SharedPreference sh = new SharedPreference(ChestionarActivity.this);

        corecte = sh.getCorrectAnswers(category);
        gresite = sh.getWrongAnswers(category);

        // The saved value is in milliseconds, and integer division drops the fraction: 754321 ms
        // becomes 754 seconds. reverseTimer then adds one second of its own.
        int timpRamas = (int) (sh.getRemainedTime(category) / 1000);
        reverseTimer(timpRamas, tvTimer);

        int questionCount = sh.getNumberOfQuestionsInCategory(category);

        getQuestionsFromWebService(sh.getQuestionIds(category), questionCount);
    }

    /**
     * The question must be an element of `questions`, or the lookup fails. Skipping leaves the
     * counters unchanged. GetNextQuestion passes over the question until no fresh ones are left.
     */
    public void SkipCurrentQuestion(Intrebari question) {
        int index = questions.indexOf(question);
        questions.get(index).wasSkipped = true;
        ResetResponseDesign();
        UpdateCounters(GetRemainingQuestions(), corecte, gresite);
        ShowChestionar();
    }

    /**
     * Each row is cleared to no background before its drawable is set. The top, middle and bottom
     * drawables give the stacked rows their rounded corners. The flags are cleared together with
     * the colours, so what is shown always matches the selection state.
     */
    public void ResetResponseDesign() {
        lnA.setBackgroundResource(0);
        lnA.setBackgroundResource(R.drawable.rounded_corner_responses_top);
        tvA.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        clickedA = false;

        lnB.setBackgroundResource(0);
        lnB.setBackgroundResource(R.drawable.rounded_corner_responses);
        tvB.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        clickedB = false;

        lnC.setBackgroundResource(0);
        lnC.setBackgroundResource(R.drawable.rounded_corner_responses_bottom);
        tvC.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        clickedC = false;
    }

    /**
     * Weights 1, 3 and 5 give every subset a distinct sum: A=1, B=3, C=5, A+B=4, A+C=6, B+C=8,
     * all=9, none=0. GetCorrectAnswers decodes the same codes.
     */
    public int getSelectedAnswers()
    {
        int clickedRAns = 0;
        if(clickedA)
            clickedRAns += 1;
        if(clickedB)
            clickedRAns += 3;
        if(clickedC)
            clickedRAns += 5;

        return clickedRAns;
    }

    /**
     * A submission counts as right only when all three rows match the decoded right answers
     * exactly. Example: with corAns 4 (A and B), choosing only A is wrong. Submitting with nothing
     * selected shows a toast and changes no state.
     */
    public void VerifyAnswer(Intrebari question) {

        boolean[] rightAnswers = GetCorrectAnswers(question.corAns);

        if (!clickedA && !clickedB && !clickedC) {
            Toast.makeText(getApplicationContext(), getString(R.string.notSelectedText), Toast.LENGTH_LONG).show();
            return;
        }

        // The encoded selection is kept on the question so that the result report can colour what
        // was picked.
        question.selectedAns = getSelectedAnswers();

        if (clickedA == rightAnswers[0] && clickedB == rightAnswers[1] && clickedC == rightAnswers[2]) {
            corecte++;
            // Besides the per-exam tally, a right answer is added to a count kept through
            // SharedPreference.
            new SharedPreference(ChestionarActivity.this).addCorrectAnswer();
            MarkAsAnswered(intrebareCurenta);
            // When the answer is right, the next question is shown at once. When it is wrong,
            // ShowCorrectAnswer's dialog button advances instead. With no question left,
            // ShowChestionar itself ends the exam.
            ShowChestionar();
        } else {
            new SharedPreference(ChestionarActivity.this).addWrongAnswer();
            // Wrong answers are also reported to the server's statistics endpoint for this
            // question id.
            reportWrongAnswer(intrebareCurenta.getqId());
            gresite++;
            MarkAsAnswered(intrebareCurenta);

            ShowCorrectAnswer(question);
        }

        // Runs after both branches and, through UpdateCounters, clears the row selection for the
        // question now on screen. Example: with 26 questions and one answered, this shows (25).
        UpdateCounters(GetRemainingQuestions(), corecte, gresite);
    }

    /**
     * Lists only the right answers, in bold and separated by blank lines. Example: corAns 6 gives
     * "A. …" and "C. …". The dialog cannot be cancelled, so its Next button is the only way on.
     */
    public void ShowCorrectAnswer(Intrebari question) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        final View wrongLayout = inflater.inflate(R.layout.wrong_answer, null);

        boolean[] rightAnswers = GetCorrectAnswers(question.corAns);

        String msg = "<b>" + "<br>";

        if (rightAnswers[0] == true)
            msg += "A. " + question.ansA + "<br><br>";
        if (rightAnswers[1] == true)
            msg += "B. " + question.ansB + "<br><br>";
        if (rightAnswers[2] == true)
            msg += "C. " + question.ansC;

        msg += "</b>";

        TextView tvCorrectAnswers = wrongLayout.findViewById(R.id.correctAnswers);
        // The flags overload of Html.fromHtml exists from API 24 onward. Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            tvCorrectAnswers.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        else tvCorrectAnswers.setText(Html.fromHtml(msg));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.WrongAnswerAppCompatAlertDialogStyle);
        alertDialogBuilder.setView(wrongLayout);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.btnNextText),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ShowChestionar ends the exam itself when no question is left; with one
                        // shown, the mistake limit may still end it.
                        ShowChestionar();
                        if (intrebare != null)
                            CheckIfFailedOrWin();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Reverses the 1/3/5 weighting of getSelectedAnswers and is used both for the stored right
     * answer and for the user's selection. Any other code, including 0, 2 and 7, yields all false.
     */
    public boolean[] GetCorrectAnswers(int answerCode) {
        boolean[] rightAnswers = new boolean[3];

        if (answerCode == 1) {
            rightAnswers[0] = true;
            rightAnswers[1] = false;
            rightAnswers[2] = false;
        } else if (answerCode == 3) {
            rightAnswers[0] = false;
            rightAnswers[1] = true;
            rightAnswers[2] = false;
        } else if (answerCode == 5) {
            rightAnswers[0] = false;
            rightAnswers[1] = false;
            rightAnswers[2] = true;
        } else if (answerCode == 4) {
            rightAnswers[0] = true;
            rightAnswers[1] = true;
            rightAnswers[2] = false;
        } else if (answerCode == 6) {
            rightAnswers[0] = true;
            rightAnswers[1] = false;
            rightAnswers[2] = true;
        } else if (answerCode == 8) {
            rightAnswers[0] = false;
            rightAnswers[1] = true;
            rightAnswers[2] = true;
        } else if (answerCode == 9) {
            rightAnswers[0] = true;
            rightAnswers[1] = true;
            rightAnswers[2] = true;
        } else {
            rightAnswers[0] = false;
            rightAnswers[1] = false;
            rightAnswers[2] = false;
        }

        return rightAnswers;
    }

    /**
     * A blue background marks what the user picked, a "correct" variant marks that the pick was
     * right, and a white "correct" background marks a right answer the user missed.
     */
    public void setDetailSelectedContent(LinearLayout ln, boolean correct, boolean picked, TextView tvA)
    {
        // In a picked row, the plain blue set first is always replaced by the correct or wrong
        // variant. A row that is neither picked nor correct keeps the background from its layout.
        if(picked) {
            ln.setBackgroundResource(R.drawable.rounded_corner_responses_blue);
            tvA.setTextColor(Color.WHITE);

            if (correct) {
                ln.setBackgroundResource(R.drawable.rounded_corner_responses_blue_correct);
                tvA.setTextColor(getResources().getColor(R.color.infoColor));
            } else {
                ln.setBackgroundResource(R.drawable.rounded_corner_responses_blue_wrong);
                tvA.setTextColor(getResources().getColor(R.color.counterRed));
            }
        }
        else
        {
            if(correct)
            {
                ln.setBackgroundResource(R.drawable.rounded_corner_responses_white_correct);
                tvA.setTextColor(getResources().getColor(R.color.infoColor));
            }
        }
    }

    /**
     * Returns the new state rather than changing the caller's flag, since Java passes the boolean
     * by value. Deselecting sets the plain middle-row drawable.
     */
    public boolean ToggleResponseClick(LinearLayout ln, boolean clicked, TextView tvA) {
        if (!clicked) {
            ln.setBackgroundResource(0);
            ln.setBackgroundResource(R.drawable.rounded_corner_responses_blue);
            clicked = true;
            tvA.setTextColor(Color.WHITE);
        } else {
            ln.setBackgroundResource(0);
            ln.setBackgroundResource(R.drawable.rounded_corner_responses);
            clicked = false;
            tvA.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.introSubTextColor));
        }
        return clicked;
    }

    /**
     * A resource id of 0 means "leave the view as it is" for the default or error case. A response
     * without a bitmap, such as Volley's immediate call before loading finishes, shows the default
     * image. A real bitmap also hides the shared progress_loader.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    progress_loader.setVisibility(View.GONE);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }

    public void loadImage(String link, boolean useSecondImage)
    {
        // Every load goes through Picasso into imgQuestion2.
        getImageWithPicasso(link);
    }

    public void getImageWithPicasso(String link)
    {
        try{
            // The view is made visible before loading, so even after a failed load it stays on
            // screen as the tap target that retries from the backup host.
            imgQuestion2.setVisibility(View.VISIBLE);

            Picasso.get().load(link)
                    .into(imgQuestion2, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            ChestionarActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the loader and lets NetworkImageView fetch the link through the shared ImageLoader.
     * The listener shows white while loading and a reload icon on error. Any exception hides the
     * image.
     */
    public void getImageWithVolley(String link)
    {
        try{
            imgQuestion.setVisibility(View.VISIBLE);
            progress_loader.setVisibility(View.VISIBLE);

            imgQuestion.setVisibility(View.VISIBLE);
            ImageLoader mImageLoader = CustomVolleyRequest.getInstance(ChestionarActivity.this).getImageLoader();
            mImageLoader.get(link, ChestionarActivity.getImageListener(imgQuestion, android.R.color.white, R.drawable.ic_reload));

            imgQuestion.setImageUrl(link, mImageLoader);
        } catch (Exception e) {
            imgQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the next question, fills the question and the three answers, and updates the
     * percentage bar. When GetNextQuestion returns null, the exam is checked for an end instead.
     */
    public void ShowChestionar() {

        intrebare = GetNextQuestion();

        progress_loader.setVisibility(View.GONE);

        if (intrebare != null) {
            if (!intrebare.imgLink.isEmpty()) {
                // Both image views are hidden first, so a question without an image never shows
                // the previous one. getImageWithPicasso makes imgQuestion2 visible again.
                imgQuestion.setVisibility(View.GONE);
                imgQuestion2.setVisibility(View.GONE);

                loadImage(intrebare.imgLink, true);
            } else {
                imgQuestion.setVisibility(View.GONE);
                imgQuestion2.setVisibility(View.GONE);
            }

            tvQuestion.setText(intrebare.qst);

            tvA.setText(intrebare.ansA);
            tvB.setText(intrebare.ansB);
            tvC.setText(intrebare.ansC);

            if(questions.size() > 0) {
                int answeredQuestions = GetAnsweredQuestions();
                // Integer percent of answered questions, placeholders included. Example: 16 of 26
                // gives 1600 / 26 = 61.
                progressBarIntrebari.setProgress(answeredQuestions * 100 / questions.size());
            }
        } else {

            CheckIfFailedOrWin();
        }

    }

    /**
     * The parameters shadow the fields of the same names, so callers pass the values to show.
     * Every counter update also resets the answer rows and clears their selection.
     */
    public void UpdateCounters(int ramase, int corecte, int gresite) {
        tvNrRamase.setText("(" + ramase + ")");
        tvNrCorecte.setText("(" + corecte + ")");
        tvNrGresite.setText("(" + gresite + ")");

        ResetResponseDesign();
    }

    public void StartChooseLearningActivity() {
        Intent intent = new Intent(getBaseContext(),
                ChooseLearnActivity.class);
        // CLEAR_TOP brings back an existing instance of the chooser instead of stacking a new one,
        // and finish closes the quiz.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void StartChooseCategoryActivity() {
        Intent intent = new Intent(getBaseContext(),
                ChooseCategoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Null until reverseTimer first runs. It is created either after a fresh load succeeds or at
     * once on resume.
     */
    CountDownTimer countDownTimer;
    /**
     * Remaining milliseconds from the last tick. saveChestionaire stores it, and the result report
     * subtracts it from the interval to show the time taken.
     */
    public long timeUntilFinished;

    public void reverseTimer(int Seconds, final TextView tv) {
        // A quiz left while its questions were loading starts no timer, so it never fails by time.
        if (isFinishing())
            return;

        // One extra second makes the first tick display the full time. Example: 1800 seconds gives
        // 1,801,000 ms, the first tick reads about 1800 s, so hours 0, minutes 30, seconds 0 and
        // "30:00". Hours are taken out before the minutes, and only minutes and seconds are shown.
        countDownTimer = new CountDownTimer(Seconds* 1000+1000, 1000) {

            public void onTick(long millisUntilFinished) {
                timeUntilFinished = millisUntilFinished;

                int seconds = (int) (millisUntilFinished / 1000);

                int hours = seconds / 3600;
                int minutes = ((seconds - (hours * 60 * 60)) / 60);
                seconds = seconds - hours * 60 * 60 - minutes * 60;

                tv.setText(String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds));
            }

            public void onFinish() {
                // Shows the time-up dialog, which also wipes saved progress, and then records a
                // failed exam.
                ShowTimesUpAlert(getString(R.string.timesUp));
                new SharedPreference(ChestionarActivity.this).addFailedExam();
            }

        }.start();

    }

    /**
     * Ends the exam when the mistake limit is met exactly or nothing remains. Failure is tested
     * first, so reaching the limit on the last question counts as a fail. Success also needs a
     * non-empty list.
     */
    public void CheckIfFailedOrWin() {
        if (gresite == maxMistakes || GetRemainingQuestions() == 0) {
            String finalMsg = "";

            if(gresite == maxMistakes) {
                finalMsg = getString(R.string.failedText);
                // The question area is hidden so that no more answers can be given after a fail.
                lnMain.setVisibility(View.GONE);
                new SharedPreference(ChestionarActivity.this).addFailedExam();
            } else if(GetRemainingQuestions() == 0 && questions.size() > 0) {
                finalMsg = getString(R.string.successTest);
                countDownTimer.cancel();
                new SharedPreference(ChestionarActivity.this).addCorrectExam();
            }

            // The final dialog appears only after UpdatePromovableStatus gets a reply or an error
            // from the server.
            UpdatePromovableStatus(finalMsg);
        }
    }

    /**
     * Builds the report header with the time used, the tallies, the score percentage and the pass
     * or fail status. Its two back controls open the category chooser without CLEAR_TOP and close
     * the quiz.
     */
    public View addResultDetailHeading(LayoutInflater inflater)
    {
        final View layout = inflater.inflate(R.layout.raport_detail_heading, null);

        ImageView imgBack = layout.findViewById(R.id.toolbar_back);
        RelativeLayout lnBack = layout.findViewById(R.id.lnBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChooseCategoryActivity.class);
                startActivity(intent);
                finish();
            }
        });

        lnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChooseCategoryActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView tvTime = layout.findViewById(R.id.tvTime);
        TextView tvCorecte = layout.findViewById(R.id.tvCorecte);
        TextView tvGresite = layout.findViewById(R.id.tvGresite);
        TextView tvPromo = layout.findViewById(R.id.tvPromovabilitate);
        TextView tvStatus = layout.findViewById(R.id.tvStatus);

        Utils ut = new Utils();
        // Elapsed time in milliseconds. Example: 1800 × 1000 − 1,200,000 = 600,000, which is ten
        // minutes.
        String time = ut.getTimeFromMilis(interval * 1000 - timeUntilFinished);

        tvTime.setText(time);
        tvGresite.setText("Helytelen" + "\r\n" + gresite);
        tvCorecte.setText("Helyes" + "\r\n" + corecte);
        // The score is right answers over the full list, placeholders included. Example: 22 right
        // of 26 gives 2200 / 26 = 84 percent.
        tvPromo.setText(((corecte * 100) / questions.size()) + "%");

        if(gresite == maxMistakes) {
            tvPromo.setTextColor(getResources().getColor(R.color.counterRed));
            tvStatus.setTextColor(getResources().getColor(R.color.counterRed));
            tvStatus.setText(getString(R.string.failedText2));
        } else if(GetRemainingQuestions() == 0 && questions.size() > 0) {
            tvPromo.setTextColor(getResources().getColor(R.color.infoColor));
            tvStatus.setTextColor(getResources().getColor(R.color.infoColor));
            tvStatus.setText(getString(R.string.successText2));
        }

        return layout;
    }

    /**
     * Adds the header, then one row per question in list order. Rows whose selectedAns is 0 are
     * left uncoloured: questions skipped or never answered, and the empty placeholders of a
     * resumed exam.
     */
    public void generateResultDetailContent(View conteiner)
    {
        LinearLayout lnList = conteiner.findViewById(R.id.lnList);

        LayoutInflater inflater = LayoutInflater.from(this);

        lnList.addView(addResultDetailHeading(inflater));

        for (Intrebari intrebare : questions) {
            final View layout = inflater.inflate(R.layout.intrebari_item_detail, null);

            final LinearLayout lnA = layout.findViewById(R.id.lnA);
            final LinearLayout lnB = layout.findViewById(R.id.lnB);
            final LinearLayout lnC = layout.findViewById(R.id.lnC);

            NetworkImageView imgQuestion = layout.findViewById(R.id.imgQuestion);

            if (!intrebare.imgLink.isEmpty()) {

                try {
                    imgQuestion.setVisibility(View.VISIBLE);

                    // setImageUrl is asynchronous and will
                    // show the image in few ms.
                    ImageLoader mImageLoader = CustomVolleyRequest.getInstance(ChestionarActivity.this).getImageLoader();
                    // White serves as both the loading and the error image in the report, so a
                    // failed image leaves a blank area.
                    mImageLoader.get(intrebare.imgLink, ChestionarActivity.getImageListener(imgQuestion, android.R.color.white, android.R.color.white));

                    imgQuestion.setImageUrl(intrebare.imgLink, mImageLoader);
                } catch (Exception e) {
                    imgQuestion.setVisibility(View.GONE);
                }

            } else {
                imgQuestion.setVisibility(View.GONE);
            }

            final TextView tvQuestion = layout.findViewById(R.id.tvQuestion);
            tvQuestion.setText(intrebare.qst);

            final TextView tvA = layout.findViewById(R.id.tvA);
            tvA.setText(intrebare.ansA);

            final TextView tvB = layout.findViewById(R.id.tvB);
            tvB.setText(intrebare.ansB);

            final TextView tvC = layout.findViewById(R.id.tvC);
            tvC.setText(intrebare.ansC);

            // The right answers and the user's choice are decoded by the same helper, and each row
            // is then coloured by the pair of flags for its position.
            if (intrebare.selectedAns != 0) {
                boolean[] correctAnswers = GetCorrectAnswers(intrebare.corAns);
                boolean[] selectedAnswers = GetCorrectAnswers(intrebare.selectedAns);

                setDetailSelectedContent(lnA, correctAnswers[0], selectedAnswers[0], tvA);
                setDetailSelectedContent(lnB, correctAnswers[1], selectedAnswers[1], tvB);
                setDetailSelectedContent(lnC, correctAnswers[2], selectedAnswers[2], tvC);
            }

            lnList.addView(layout);
        }
    }

    /**
     * Shows the report in a dialog 20 pixels smaller than the display in each direction. A
     * floating button appears after scrolling and jumps back to the top.
     */
    public void ShowChestionarResultDetail() {
        LayoutInflater inflater = LayoutInflater.from(this);

        final View conteiner = inflater.inflate(R.layout.chestionar_result_detail, null);

        final FloatingActionButton fab = conteiner.findViewById(R.id.fab);
        final ScrollView scrollResult = conteiner.findViewById(R.id.scrollResult);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollResult.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        fab.hide();
        scrollResult.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // getScrollY is in pixels, so the button shows once the list has moved at least
                // 200 pixels down.
                if(scrollResult.getScrollY() >= 200) {
                    fab.show();
                }
                else
                {
                    fab.hide();
                }
            }
        });

        final Dialog d = new Dialog(ChestionarActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content is generated into the container before it becomes the dialog's view.
        generateResultDetailContent(conteiner);

        d.setContentView(conteiner);

        WindowManager mngr = (WindowManager) getSystemService(WINDOW_SERVICE);

        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display display = mngr.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a 1080×1920 display gives a 1060×1900 dialog.
        int width = size.x - 20;
        int height = size.y - 20;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied first, so only the width and height change.
        lp.copyFrom(d.getWindow().getAttributes());

        lp.width = width;
        lp.height = height;

        d.getWindow().setAttributes(lp);

        // The dialog cannot be cancelled. The header's back controls are the way out.
        d.setCancelable(false);
        d.show();
    }

    /**
     * Offers the main menu and, when no saved ids exist, the detail report. Saved progress for the
     * category is wiped at the end. Because that wipe follows the check, an exam resumed from
     * saved ids still finds them here, and no detail button is added.
     */
    public void ShowFinalDialog(String msg) {
        if (!isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
            // set dialog message
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton(getString(R.string.meniuPrincipal), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(getApplicationContext(), ChooseCategoryActivity.class);
                    startActivity(intent);

                    finish();
                }
            });

            // The detail report is offered only once the saved ids are gone.
            if(new SharedPreference(ChestionarActivity.this).getQuestionIds(category).isEmpty()){
                alertDialogBuilder.setNeutralButton(getString(R.string.showRaportDetail), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ShowChestionarResultDetail();
                    }
                });
            }

            alertDialogBuilder.setCancelable(false);
            // show alert
            alertDialogBuilder.show();

            // Cancelling here keeps a finished exam from later firing the time-up dialog.
            countDownTimer.cancel();
        }

        //Delete all saved progress
        new SharedPreference(ChestionarActivity.this).resetSavedData(category);
    }

    /**
     * Time-up dialog whose only button opens the category chooser. Saved progress is wiped whether
     * or not the dialog could be shown.
     */
    public void ShowTimesUpAlert(String msg) {
        if (!isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
            // set dialog message
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton(getString(R.string.meniuPrincipal), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(getApplicationContext(), ChooseCategoryActivity.class);
                    startActivity(intent);

                    finish();
                }
            });
            alertDialogBuilder.setCancelable(false);
            // show alert
            alertDialogBuilder.show();
        }

        //Delete all saved progress
        new SharedPreference(ChestionarActivity.this).resetSavedData(category);
    }

    /**
     * Sends the user to settings with a from extra naming this screen. The quiz stays open
     * underneath, so reporting can be tried again after returning.
     */
    public void AddEmailAlert() {
        if (!isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
            // set dialog message
            alertDialogBuilder.setMessage(getString(R.string.addEmail));
            alertDialogBuilder.setPositiveButton(getString(R.string.okText), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent i = new Intent(ChestionarActivity.this, SettingsActivity.class);
                    i.putExtra("from", "ChestionarActivity");
                    startActivity(i);

                }
            })
            .setNegativeButton(getString(R.string.infoExitNo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialogBuilder.setCancelable(false);
            // show alert
            alertDialogBuilder.show();
        }
    }

    /**
     * Plain message dialog used for the results of the email confirmation check.
     */
    public void ShowStatusResponse(String msg){
        if (!isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
            // set dialog message
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton(getString(R.string.okText), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            alertDialogBuilder.setCancelable(false);
            // show alert
            alertDialogBuilder.show();
        }
    }


    // Only a quiz that is still open can run out of time. A screen opened over it leaves it
    // running.
    @Override
    protected void onDestroy() {
        // The timer exists only after a load succeeded or a resume began, hence the null check.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be cancelled, so the user must pick leave, stay or
        // leave-without-saving.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
        // With nothing answered there is nothing to save, so the plain warning is used and no save
        // happens.
        if (gresite == 0 && corecte == 0)
            alertDialogBuilder.setMessage(getString(R.string.warningExit));
        else
            alertDialogBuilder.setMessage(getString(R.string.warningExitSave));

        alertDialogBuilder.setPositiveButton(getString(R.string.infoExitYes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // saveChestionaire first clears the old save and then writes the current
                        // state.
                        if(gresite != 0 || corecte != 0)
                            saveChestionaire();
                        // When a loaded interstitial has not been shown yet, it is shown and its
                        // close listener opens the category chooser. Otherwise the chooser is
                        // opened at once. In both cases the default back handling then closes the
                        // quiz.
                        if (mInterstitialAd.isLoaded() && wasAdShown == false) {
                            mInterstitialAd.show();
                            ChestionarActivity.super.onBackPressed();
                        } else {
                            StartChooseCategoryActivity();
                            ChestionarActivity.super.onBackPressed();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.infoExitNo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // The leave-without-saving button exists only when something was answered. It wipes any
        // save for the category after starting navigation.
        if(gresite != 0 || corecte != 0)
                alertDialogBuilder.setNeutralButton(getString(R.string.warningNoSave), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mInterstitialAd.isLoaded() && wasAdShown == false) {
                            mInterstitialAd.show();
                            ChestionarActivity.super.onBackPressed();
                        } else {
                            StartChooseCategoryActivity();
                            ChestionarActivity.super.onBackPressed();
                        }

                        new SharedPreference(ChestionarActivity.this).resetSavedData(category);
                    }
                });

        alertDialogBuilder.setCancelable(false);

        // show alert
        alertDialogBuilder.show();
    }


    /**
     * Stores the tallies, the remaining milliseconds, the full exam size and the comma-joined ids
     * of every question not yet answered. Skipped questions are unanswered, so they are included.
     * Example: ids 11, 12 and 13 with only 12 answered save "11,13". An empty list saves nothing
     * and shows a toast.
     */
    public void saveChestionaire()
    {
        if (questions.size() > 0) {
            SharedPreference sh = new SharedPreference(ChestionarActivity.this);

            sh.resetSavedData(category);

            sh.saveCorrectAnswers(corecte, category);
            sh.saveWrongAnswers(gresite, category);
            sh.saveRemainedTime(timeUntilFinished, category);
            // The size is saved with placeholders included, so a later resume can pad back to the
            // same total.
            sh.saveNumberOfQuestionsInCategory(questions.size(), category);

            String ids = "";
            for (int i = 0; i < questions.size(); i++) {
                if (!questions.get(i).isWasAnswered())
                    ids += questions.get(i).qId + ",";
            }
            // This drops the trailing comma. With every question answered, for example while the
            // score is being sent, ids stays empty and no resume is offered.
            if (!ids.isEmpty())
                ids = ids.substring(0, ids.length() - 1);

            sh.saveQuestionIds(ids, category);
        } else {
            Toast.makeText(getApplicationContext(), getText(R.string.noSaveChestionaire), Toast.LENGTH_LONG).show();
        }
    }




    /**
     * The first pass returns the first question in list order that is neither answered nor
     * skipped. The second pass returns the first skipped one. Example: with Q1 answered, Q2
     * skipped and Q3 fresh, Q3 comes next, and after it Q2. Skipping when only skipped questions
     * are left returns the first skipped one again. Null means every question is answered.
     */
    public Intrebari GetNextQuestion() {

        for (Intrebari q : questions) {
            if (!q.wasAnswered && !q.wasSkipped) {
                intrebareCurenta = q;
                return q;
            }
        }

        //End questions, begin from skipped ones
        for (Intrebari q : questions) {
            if (q.wasSkipped) {
                intrebareCurenta = q;
                return q;
            }
        }

        return null;
    }

    /**
     * Placeholders count as answered, which keeps the progress bar of a resumed exam against its
     * full size.
     */
    public int GetAnsweredQuestions() {
        int count = 0;
        for (Intrebari q : questions) {
            if (q.wasAnswered)
                count++;
        }
        return count;
    }

    /**
     * Skipped questions still count as remaining. Before any load `questions` is null, so the loop
     * throws and 0 is returned.
     */
    public int GetRemainingQuestions() {
        int count = 0;
        try {
            for (int i = 0; i < questions.size(); i++) {
                if (!questions.get(i).wasAnswered)
                    count++;
            }
            return count;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * The skip mark is cleared too, so GetNextQuestion's second pass cannot offer an answered
     * question.
     */
    public void MarkAsAnswered(Intrebari q) {
        int index = questions.indexOf(q);
        questions.get(index).wasAnswered = true;
        questions.get(index).wasSkipped = false;
    }

    /**
     * Reporting needs a stored email. Without one, the user is asked to add it in settings. With
     * one, the server first checks that the address is confirmed.
     */
    public void reportQuestion(Intrebari q)
    {
        SharedPreference pref = new SharedPreference(getApplicationContext());

        if(TextUtils.isEmpty(pref.getEmail()))
            AddEmailAlert();
        else
        {
            checkIfEmailConfirmed(pref.getEmail(), q);
        }
    }

    public void UpdatePromovableStatus(final String msg)
    {

        try {
            SharedPreference sh = new SharedPreference(getApplicationContext());

            String uniqueId = sh.getUniqueId();
            // Overall score in integer percent from the totals kept in SharedPreference. Example:
            // 45 right of 60 answers gives 75.
            String correctPercent = String.valueOf(sh.getAllCorectAnswersStatic() * 100 / sh.getAllAnswersStatic());

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    getString(R.string.apiURL) + "&promovable=1&score=" + correctPercent + "&uid=" + uniqueId ,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Success and failure both lead to the final dialog. Only its timing
                            // depends on the network.
                            ShowFinalDialog(msg);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ShowFinalDialog(msg);
                        }
                    });

            RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
            requestQueue.add(stringRequest);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An empty response body opens the report form. A JSON status of "not confirmed" shows the
     * validation text with ##address## replaced by the stored email. "banned" shows the server's
     * own message. Other statuses, parse errors and network errors show nothing.
     */
    public void checkIfEmailConfirmed(String email, final Intrebari q) {

        final SharedPreference pref = new SharedPreference(getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.apiURL) + "&errorreport=1" + "&email=" + email,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(TextUtils.isEmpty(response) == true)
                            sendReportRequest(q);
                        else {
                            try {
                                JSONObject jsonResult = new JSONObject(response);

                                if (jsonResult.getString("status").equals("not confirmed")) {
                                    ShowStatusResponse(getString(R.string.emailValidationText).replace("##address##", pref.getEmail()));
                                }
                                else if(jsonResult.getString("status").equals("banned"))
                                {
                                    ShowStatusResponse(jsonResult.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        RequestQueue requestQueue = CustomVolleyRequest.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Shows a report form for question q. Sending needs a stored email and a description of at
     * least five characters after trimming, and both texts are URL-encoded as UTF-8. Either
     * outcome toasts, toggles the soft keyboard and closes the form.
     */
    public void sendReportRequest(final Intrebari q)
    {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        final View wrongLayout = inflater.inflate(R.layout.report_question, null);

        final Dialog alert = new Dialog(ChestionarActivity.this);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alert.setContentView(wrongLayout);
        // The dialog is shown before its buttons get listeners. This works because findViewById
        // reads from the already inflated layout.
        alert.show();

        TextView tvCancel = wrongLayout.findViewById(R.id.tvCancelReport);
        TextView tvReport = wrongLayout.findViewById(R.id.tvReportReport);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText etDecription = wrongLayout.findViewById(R.id.etDescription);

                SharedPreference pref = new SharedPreference(getApplicationContext());
                if(TextUtils.isEmpty(pref.getEmail()) == false && etDecription.getText().toString().trim().length() >= 5)
                {
                    StringRequest stringRequest = null;
                    try {
                        stringRequest = new StringRequest(Request.Method.GET,
                                getString(R.string.apiURL) + "&errorreport=1" + "&message=" + URLEncoder.encode(etDecription.getText().toString(), "utf-8") + "&email=" + URLEncoder.encode(pref.getEmail(), "utf-8") + "&qid=" + q.getqId(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.reportSuccess), Toast.LENGTH_LONG).show();
                                        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        alert.dismiss();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.reportFailed), Toast.LENGTH_LONG).show();
                                        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        alert.dismiss();
                                    }
                                });
                    }
                    catch(UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
                    requestQueue.add(stringRequest);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.incorrectEmail), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns the result of the immediate connectivity check only. When connected, a deeper access
     * check via Connectivity.hasInternetAccess runs on a new thread and does not change the
     * returned value.
     */
    public boolean CheckInternetConnection()
    {
        boolean hasInternet = Connectivity.isConnected(getApplicationContext());

        if(!hasInternet ) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChestionarActivity.this, R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setTitle(getString(R.string.attentionText));
            alertDialogBuilder.setMessage(getString(R.string.noInternetText));
            alertDialogBuilder.setPositiveButton(getString(R.string.okText),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
        else
        {
            Runnable myRunnable = new Runnable() {
                public void run() {
                    Connectivity.hasInternetAccess(ChestionarActivity.this, getApplicationContext());
                }
            };

            Thread myThread = new Thread(myRunnable);
            myThread.start();
        }

        return hasInternet;
    }

    /**
     * Sends a wrong-answer statistic for the question id. Both listeners ignore the outcome, so
     * the quiz never waits on this request.
     */
    public void reportWrongAnswer(String qid)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getString(R.string.apiURL) + "&stat=1&qid=" + qid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
