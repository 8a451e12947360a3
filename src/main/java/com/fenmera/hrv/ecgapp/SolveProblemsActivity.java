/*
 * Shows one help question and its answer, taken from the starting intent's PROBLEM and ANSWER
 * extras. The back icon closes the screen.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.Othors.Consts;

public class SolveProblemsActivity extends Activity {
	
	ImageView iv_back;
	TextView tv_Question;
	TextView tv_Answers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solveproblems);
		tv_Question = findViewById(R.id.Question);
		tv_Answers = findViewById(R.id.Answers);
		iv_back = findViewById(R.id.back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// If an extra is missing, getStringExtra returns null and the matching TextView is left
		// empty.
		String Question = intent.getStringExtra(Consts.PROBLEM);
		String Answer = intent.getStringExtra(Consts.ANSWER);
		tv_Question.setText(Question);
		tv_Answers.setText(Answer);
	}
}
