/*
 * Loads the questions in onCreate under LOAD_QUESTIONNAIRE. showQuestions builds a bold label and
 * a RadioGroup for each question and records each group in answerGroups, which onClick later reads
 * to build the answer form. Only the SEND_ANSWERS reply closes the screen. A tap on Submit before
 * the questions arrive finds answerGroups empty and sends jobid alone.
 */
package com.sybevel.jad.screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.jad.R;
import com.sybevel.jad.common.IHttpRequester;
import com.sybevel.jad.model.AppModel;
import com.sybevel.jad.services.BaytServiceManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questionnaire form for a job just applied to; JobDetail passes the job as int extra "jobId".
 * Each question is shown with its answers to choose from; Submit sends the chosen answer of each
 * question as "q<questionID>" together with "jobid", and the screen closes once they are sent.
 */
public class Questionnaire extends CustomActivity implements IHttpRequester, View.OnClickListener {

	/**
	 * The two codes tell the replies apart in onRequestSuccess, so they must differ.
	 */
	private static final int LOAD_QUESTIONNAIRE = 24;
	private static final int SEND_ANSWERS = 25;

	private int jobId;
	private LinearLayout questionsLayout;
	/** questionID -> the group holding its answers; each answer button is tagged with its value */
	private HashMap<Integer, RadioGroup> answerGroups = new HashMap<Integer, RadioGroup>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire);

		// With no extra the id is 0, and the questionnaire of jobid=0 is requested.
		jobId = getIntent().getIntExtra("jobId", 0);
		questionsLayout = (LinearLayout) findViewById(R.id.questionnaire_layout);
		Button submit = (Button) findViewById(R.id.btnSubmit);
		AppModel.fix_language(submit, getString(R.string.submit), tf);
		submit.setOnClickListener(this);

		BaytServiceManager task = new BaytServiceManager();
		task.execute("/job/questionnaire/?jobid=" + jobId, LOAD_QUESTIONNAIRE, this, "GET", null);
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> answers = new HashMap<String, String>();
		answers.put("jobid", Integer.toString(jobId));
		for (Integer questionId : answerGroups.keySet()) {
			RadioGroup group = answerGroups.get(questionId);
			// With nothing checked the id is View.NO_ID, for which findViewById returns null, so
			// unanswered questions are left out. With questions 7 and 9 and only 7 answered, the
			// form holds jobid and q7.
			View checked = group.findViewById(group.getCheckedRadioButtonId());
			if (checked != null)
				answers.put("q" + questionId, (String) checked.getTag());
		}

		BaytServiceManager task = new BaytServiceManager();
		// Submit stays enabled, so each further tap before the reply sends the answers again.
		task.execute("/job/questionnaire/answers/", SEND_ANSWERS, this, "POST", answers);
	}

	@Override
	public void onRequestSuccess(String jsonrep, int request_code) {
		switch (request_code) {
		case LOAD_QUESTIONNAIRE:
			// A JSONException stops the build where it occurs; questions shown before it stay and
			// can still be answered.
			try {
				JSONObject questionnaire = new JSONObject(jsonrep);
				AppModel.fix_language(screen_title, questionnaire.getString("questionnaireName"), tf);
				showQuestions(questionnaire.getJSONArray("questions"));
			} catch (JSONException e) {
			}
			break;
		case SEND_ANSWERS:
			Toast.makeText(getBaseContext(), "Your answers have been sent.", Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

	private void showQuestions(JSONArray questions) throws JSONException {
		// Clearing both keeps the views and answerGroups in step if a load reply arrives again.
		questionsLayout.removeAllViews();
		answerGroups.clear();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = questions.getJSONObject(i);

			TextView text = new TextView(this);
			text.setTypeface(null, Typeface.BOLD);
			text.setTextSize(16);
			text.setTextColor(getResources().getColor(R.color.black));
			text.setPadding(0, 20, 0, 10);
			AppModel.fix_language(text, question.getString("question"), tf);
			questionsLayout.addView(text);

			RadioGroup group = new RadioGroup(this);
			JSONArray answers = question.getJSONArray("answers");
			for (int j = 0; j < answers.length(); j++) {
				RadioButton answer = new RadioButton(this);
				// The generated id is what getCheckedRadioButtonId reports and what onClick
				// resolves within its group.
				answer.setId(View.generateViewId());
				// The tag holds the value that is sent; displayName is only the label shown.
				answer.setTag(answers.getJSONObject(j).getString("value"));
				AppModel.fix_language(answer, answers.getJSONObject(j).getString("displayName"), tf);
				group.addView(answer);
			}
			questionsLayout.addView(group);
			// A repeated questionID replaces the earlier group in the map, so only the later
			// group's choice is sent, though both are shown.
			answerGroups.put(question.getInt("questionID"), group);
		}
	}
}
