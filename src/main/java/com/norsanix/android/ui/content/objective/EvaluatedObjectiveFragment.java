/*
 * Shows one question of an evaluated test attempt at a time in a WebView, grouped by category,
 * with a slide-in grid for jumping between questions. All data comes from the attempt parcel. Its
 * categories name the entries of two spinners that share one adapter and one listener, and each
 * category's question list drives both the next button and the grid adapter. Every change of
 * question goes through showQuestion, which moves the selected flag, rebuilds the option-label map
 * and then asks the JavaScript bridge to redraw. The bridge draws only after the bundled HTML page
 * has finished loading, and work it has posted is dropped once the fragment is destroyed.
 */
package com.norsanix.android.ui.content.objective;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.Gson;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.ObjectiveOption;
import com.norsanix.android.parcels.content.ObjectiveQuestion;
import com.norsanix.android.parcels.content.QuestionCategoryParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The grid adapter calls back into onQuestionSelected when a cell is tapped.
 */
public class EvaluatedObjectiveFragment extends Fragment implements IQuestionGridCallback {

    private Context context;
    private static final String logTag = EvaluatedObjectiveFragment.class.getSimpleName();
    private ContentParcel contentParcel;
    private TestAttemptParcel attemptParcel;

    @Bind(R.id.question_index) TextView questionIndexView;
    @Bind(R.id.question_index_desc) TextView totalQuestionsView;
    @Bind(R.id.main_category_spinner) AppCompatSpinner categorySpinner;
    @Bind(R.id.next_button) Button nextButton;

    @Bind(R.id.webView) WebView questionView;
    private JSInterface jsInterface;

    @Bind(R.id.navigate_option) RelativeLayout queNavView;

    @Bind(R.id.category_spinner) AppCompatSpinner gridCategorySpinner;
    @Bind(R.id.question_grid) GridView questionsGridView;
    private QuestionGridAdaptor questionGridAdaptor;

    @Bind(R.id.close_view) ImageView gridCloseView;
    @Bind(R.id.question_navigation) ImageView questionListView;

    @Bind(R.id.textview_layout) RelativeLayout endButtonlayout;

    private CategoryListAdaptor categoryListAdaptor;
    /**
     * Holds the question list of selectedCategory taken from the attempt parcel, not a copy of it.
     * The grid adapter reads this same list object, so reassigning the field also needs
     * rebuildQuestionGrid.
     */
    private List<ObjectiveQuestion> questions = new ArrayList<>();
    private String contentType;
    private List<String> categoryNames = new ArrayList<>();
    private String selectedCategory = null;
    private ObjectiveQuestion currentQuestion = null;
    private Tracker tracker;
    /**
     * Set only in onPageFinished, and both bridge draw methods do nothing while it is false.
     */
    private boolean webViewLoaded = false;
    /**
     * Checked inside every runnable the bridge posts, because a runnable can still run after
     * onDestroy.
     */
    private boolean destroyed = false;
    private Gson gson = new Gson();
    /**
     * Maps an option index, as a string, to that option's label for the current question.
     * HashBiMap.put throws when a label is already bound to another index, so two options sharing
     * a label make loading fail.
     */
    private BiMap<String, String> optionLabels = HashBiMap.create();

    /**
     * The "attempt_id" key holds the whole attempt parcel. The mode is stored through its toString
     * and is passed unchanged as the question type to the page script.
     */
    public static EvaluatedObjectiveFragment newInstance(ContentParcel test, TestAttemptParcel attemptParcel, ContentConstants.QuestionAttemptMode contentType) {
        EvaluatedObjectiveFragment fragment = new EvaluatedObjectiveFragment();
        Bundle args = new Bundle();
        args.putParcelable("test", test);
        args.putParcelable("attempt_id", attemptParcel);
        args.putString("content_type", contentType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read first, and saved state, when present, is read after them.
        if (getArguments() != null) {
            contentParcel = getArguments().getParcelable("test");
            attemptParcel = getArguments().getParcelable("attempt_id");
            contentType = getArguments().getString("content_type");
        }
        if (savedInstanceState != null) {
            contentParcel = savedInstanceState.getParcelable("test");
            attemptParcel = savedInstanceState.getParcelable("attempt_id");
            currentQuestion = savedInstanceState.getParcelable("current_question");
            selectedCategory = savedInstanceState.getString("content_status");
            contentType = savedInstanceState.getString("content_type");
        }

        tracker = BaseApp.getTracker();

        // Requires a non-null attempt parcel. With no categories, get(0) throws, and an empty
        // first category makes the next get(0) throw too.
        categoryNames = loadCategoryNames();
        // On a fresh start this selects the first question of the first category. A restored
        // question keeps whatever selected flag it was saved with.
        if (selectedCategory == null || currentQuestion == null) {
            selectedCategory = categoryNames.get(0);
            currentQuestion = getQuestionsForCategory(selectedCategory).get(0);
            currentQuestion.setSelected(true);
        }
        // Must run after currentQuestion is set, because the labels are read from that question's
        // options.
        loadOptionLabels();
        questions = getQuestionsForCategory(selectedCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_evaluated_objective, container, false);
        ButterKnife.bind(this, rootView);
        // The end-button row stays hidden for the whole life of this view.
        endButtonlayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNavigation();
            }
        });

        questionListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel becomes visible only in navAnimationListener.onAnimationEnd, after the
                // slide-in has run.
                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right);
                animation.setAnimationListener(navAnimationListener);
                queNavView.startAnimation(animation);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last question of the category the button opens the navigation panel
                // instead of moving on. For example, with 5 questions and the current one at
                // position 4, 4 equals 5 - 1 and the panel is shown. If the current question is
                // not in the list, indexOf gives -1 and the button shows the question at position
                // 0.
                final int totalQuestions = questions.size();
                int currentQuestionIndex = questions.indexOf(currentQuestion);
                if (currentQuestionIndex == totalQuestions - 1) {
                    queNavView.setVisibility(View.VISIBLE);
                } else {
                    showQuestion(questions.get(currentQuestionIndex + 1));
                }
            }
        });

        // One adapter serves both spinners, so both list the same category names in the same
        // order.
        categoryListAdaptor = new CategoryListAdaptor(context, R.layout.row_category_test_view, categoryNames);
        categorySpinner.setAdapter(categoryListAdaptor);
        gridCategorySpinner.setAdapter(categoryListAdaptor);

        categorySpinner.setOnItemSelectedListener(categorySelectedListener);
        gridCategorySpinner.setOnItemSelectedListener(categorySelectedListener);

        // The listeners are already attached here. The selection events they trigger find the
        // category unchanged and do nothing more.
        gridCategorySpinner.setSelection(categoryNames.indexOf(selectedCategory));
        categorySpinner.setSelection(categoryNames.indexOf(selectedCategory));

        questionGridAdaptor = new QuestionGridAdaptor(context, R.layout.item_question_label, questions, this);
        questionsGridView.setAdapter(questionGridAdaptor);

        // Shows the question's own index value rather than its position in the list, followed by
        // "/" and the size of the category.
        questionIndexView.setText("" + currentQuestion.getQuestionIndex());
        totalQuestionsView.setText("/" + questions.size());

        // Must exist before onResume, because setupWebView registers this object with the WebView.
        jsInterface = new JSInterface(questionView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("test", contentParcel);
        outState.putParcelable("attempt_id", attemptParcel);
        outState.putParcelable("current_question", currentQuestion);
        // The selected category is saved under the "content_status" key, which is the key onCreate
        // reads it back from.
        outState.putString("content_status", selectedCategory);
        outState.putString("content_type", contentType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        optionLabels.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until a page load has finished, each resume loads the page again.
        if (!webViewLoaded) setupWebView();
    }

    @Override
    public void onQuestionSelected(ObjectiveQuestion question) {
        // Logs every tap as an analytics event, even a tap on the question already shown, with the
        // current time in custom dimension 2.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ATTEMPTED_TEST_WINDOW")
                .setAction("EVALUATION_QUESTION_CLICKED")
                .setLabel(contentParcel.getContentName())
                .setCustomDimension(2, new Date().toString())
                .build());

        if (!question.equals(currentQuestion)) {
            showQuestion(question);
        }
    }

    /**
     * Setting both spinners keeps them in step. The second spinner's own selection event then
     * finds selectedCategory already equal to the chosen name, so the category is not reloaded
     * twice. A real category change shows the first question of that category.
     */
    private final AdapterView.OnItemSelectedListener categorySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(logTag, "onCategoryItemSelected: " + position);
            gridCategorySpinner.setSelection(position);
            categorySpinner.setSelection(position);

            if (!selectedCategory.equals(categoryNames.get(position))) {
                selectedCategory = categoryNames.get(position);
                questions = getQuestionsForCategory(selectedCategory);
                rebuildQuestionGrid();
                showQuestion(questions.get(0));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * A new adapter is built because the questions field now points to a different list from the
     * one the old adapter holds.
     */
    private void rebuildQuestionGrid() {
        questionGridAdaptor = new QuestionGridAdaptor(context, R.layout.item_question_label, questions, this);
        questionsGridView.setAdapter(questionGridAdaptor);
    }

    /**
     * The page draws the current question once it reports finished, so a question chosen before
     * loading completes is still the one shown. JavaScript is enabled so that the javascript: URLs
     * and the registered bridge work. File access stays on for the bundled asset page, while on
     * API 16 and later access from file URLs to other files and to other origins is switched off.
     */
    private void setupWebView() {
        questionView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(logTag, "onPageFinished");
                webViewLoaded = true;
                jsInterface.loadDimensions();
                jsInterface.drawQuestion(currentQuestion, contentType);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.d(logTag, "errorCode: " + errorCode + " description: " + description);
                Log.d(logTag, "failingUrl: " + failingUrl);
            }
        });

        questionView.getSettings().setLoadsImagesAutomatically(true);
        questionView.getSettings().setLoadWithOverviewMode(true);
        questionView.getSettings().setUseWideViewPort(true);
        questionView.getSettings().setJavaScriptEnabled(true);
        questionView.getSettings().setDomStorageEnabled(true);
        questionView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        questionView.setScrollbarFadingEnabled(true);
        questionView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 16) {
            questionView.getSettings().setAllowFileAccessFromFileURLs(false);
            questionView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        questionView.getSettings().setAllowContentAccess(true);
        questionView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The page script reaches the bridge under the name "quesJSInterface".
        questionView.addJavascriptInterface(jsInterface, "quesJSInterface");

        questionView.loadUrl("file:///android_asset/html/single_question_view.html");
    }

    private void hideNavigation() {
        queNavView.setVisibility(View.INVISIBLE);
    }

    private List<String> loadCategoryNames() {
        final List<String> categoryNames = new ArrayList<>();
        for (QuestionCategoryParcel category : attemptParcel.getCategories()) {
            categoryNames.add(category.getCategory());
        }

        return categoryNames;
    }

    /**
     * Returns the question list of the first category whose name matches. It returns null when
     * none matches, and callers that go on to call get or size on the result throw in that case.
     */
    private List<ObjectiveQuestion> getQuestionsForCategory(String category) {
        for (QuestionCategoryParcel questionCategory : attemptParcel.getCategories()) {
            if (category.equals(questionCategory.getCategory())) return questionCategory.getQuestions();
        }

        return null;
    }

    /**
     * Requires currentQuestion to be non-null already, as set up in onCreate. The grid refresh
     * repaints the selection outline that moved between the two questions.
     */
    private void showQuestion(ObjectiveQuestion question) {
        currentQuestion.setSelected(false);

        currentQuestion = question;
        currentQuestion.setSelected(true);

        // Labels must match the new question before drawQuestion maps its answer ids.
        loadOptionLabels();

        questionIndexView.setText("" + currentQuestion.getQuestionIndex());
        totalQuestionsView.setText("/" + questions.size());
        questionGridAdaptor.notifyDataSetChanged();
        jsInterface.drawQuestion(currentQuestion, contentType);
        queNavView.setVisibility(View.INVISIBLE);
        questionView.scrollTo(0, 0);
    }

    private void loadOptionLabels() {
        optionLabels.clear();

        for (ObjectiveOption option : currentQuestion.getOptions()) {
            optionLabels.put(String.valueOf(option.getIndex()), option.getLabel());
        }
    }

    /**
     * Returns true only when the panel was on screen and has now been hidden, so a caller can tell
     * whether anything was closed. isShown also depends on the panel's ancestors being visible.
     */
    public boolean hideNavIfVisible() {
        if (queNavView.isShown()) {
            queNavView.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * An unknown section leaves the current category in place, and the question is then looked up
     * there. Unlike the spinner listener, a category switch here does not jump to the first
     * question. The spinner events that setSelection triggers later find the category already
     * changed and do nothing.
     */
    public void navigateToQuestion(String questionId, String section) {
        if (!selectedCategory.equals(section)) {
            final int position = categoryNames.indexOf(section);
            if (position != -1) {
                gridCategorySpinner.setSelection(position);
                categorySpinner.setSelection(position);

                selectedCategory = categoryNames.get(position);
                questions = getQuestionsForCategory(selectedCategory);
                rebuildQuestionGrid();
            }
        }

        // A probe carrying only the question id, so the lookup relies on ObjectiveQuestion.equals
        // matching on that id. A question id that is not found leaves the display unchanged.
        ObjectiveQuestion question = new ObjectiveQuestion();
        question.setQuestionId(questionId);
        int questionId2 = questions.indexOf(question);
        if (questionId2 != -1) {
            if (!currentQuestion.equals(question)) {
                showQuestion(questions.get(questionId2));
            }
        }
    }

    public class JSInterface {
        private WebView webView;
        protected Handler handler = new Handler();

        JSInterface(WebView ques) {
            webView = ques;
        }

        /**
         * Calls the page's loadDimensionFile with the literal 480, and does so only after the page
         * has loaded.
         */
        void loadDimensions() {
            if (EvaluatedObjectiveFragment.this.webViewLoaded) {
                handler.post(new Runnable() {
                    public void run() {
                        if (!EvaluatedObjectiveFragment.this.destroyed) {
                            int width = getResources().getDisplayMetrics().widthPixels;
                            webView.loadUrl("javascript:loadDimensionFile(" + "480" + ")");
                        }
                    }
                });
            }
        }

        /**
         * Answer ids are turned into option labels before the question is serialized. For example,
         * with option index 2 labelled "B", an answer list of ["2"] becomes ["B"]. An id that has
         * no option becomes a null entry. The label map is read when the runnable runs, which is
         * after showQuestion has already reloaded it.
         */
        void drawQuestion(final ObjectiveQuestion question, final String qType) {
            if (EvaluatedObjectiveFragment.this.webViewLoaded) {
                handler.post(new Runnable() {
                    public void run() {
                        if (!EvaluatedObjectiveFragment.this.destroyed) {
                            final ObjectiveQuestion webQue = ObjectiveQuestion.getWebQue(question);

                            if (webQue.getAnswerGiven() != null) {
                                final ArrayList<String> answers = new ArrayList<>();
                                for (String s : webQue.getAnswerGiven()) {
                                    answers.add(optionLabels.get(s));
                                }
                                webQue.setAnswerGiven(answers);
                            }

                            if (webQue.getCorrectAnswers() != null) {
                                final ArrayList<String> answers = new ArrayList<>();
                                for (String s : webQue.getCorrectAnswers()) {
                                    answers.add(optionLabels.get(s));
                                }
                                webQue.setCorrectAnswers(answers);
                            }

                            final String queJsonString = gson.toJson(webQue, ObjectiveQuestion.class);
                            Log.d(logTag, "showQuestion: " + queJsonString);
                            // The JSON is inserted into the URL as a JavaScript object literal,
                            // while the type string is placed inside single quotes.
                            webView.loadUrl("javascript:drawQuestion('" + qType + "'," + queJsonString + ")");
                        }
                    }
                });
            }
        }

        /**
         * Only checks the destroyed flag and does nothing else with the question id.
         */
        @JavascriptInterface
        public void showMessage(final String qId) {
            handler.post(new Runnable() {
                public void run() {
                    if (EvaluatedObjectiveFragment.this.destroyed) return;
                }
            });
        }

        /**
         * This view and the two callbacks after it only log what the page reports, and they make
         * no change to any answer.
         */
        @JavascriptInterface
        public void optionSelected(final String optionId) {
            handler.post(new Runnable() {
                public void run() {
                    if (!EvaluatedObjectiveFragment.this.destroyed) {
                        Log.d(logTag, "optionSelected: " + optionId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void optionDeSelected(final String optionId) {
            handler.post(new Runnable() {
                public void run() {
                    if (!EvaluatedObjectiveFragment.this.destroyed) {
                        Log.d(logTag, "optionDeSelected: " + optionId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void docReady() {
            handler.post(new Runnable() {
                public void run() {
                    if (!EvaluatedObjectiveFragment.this.destroyed) {
                        Log.d(logTag, "docReady");
                    }
                }
            });
        }

    }

    /**
     * Keeps the navigation panel hidden while the slide-in animation runs and makes it visible
     * when the animation ends.
     */
    private final Animation.AnimationListener navAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(logTag, "onAnimationStart");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(logTag, "onAnimationEnd");
            queNavView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

}
