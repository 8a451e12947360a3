/*
 * Checks that SolveProblemsActivity shows the question and the answer from its launch intent, read
 * under Consts.PROBLEM and Consts.ANSWER, in its Question and Answers text views. It also checks
 * that clicking the back view finishes the activity.
 */
package com.fenmera.hrv.ecgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.Othors.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolveProblemsActivityTest {

    @Test
    public void showsTheQuestionAndItsAnswerAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolveProblemsActivity.class)
                .putExtra(Consts.PROBLEM, "测不到心电怎么办？")
                .putExtra(Consts.ANSWER, "贴紧电极后重新连接。");
        // Passing the intent to buildActivity makes it the one the activity's getIntent returns.
        // setup() then runs create, start and resume before the text views are read.
        SolveProblemsActivity activity = Robolectric.buildActivity(SolveProblemsActivity.class, intent).setup().get();
        assertEquals("测不到心电怎么办？", ((TextView) activity.findViewById(R.id.Question)).getText().toString());
        assertEquals("贴紧电极后重新连接。", ((TextView) activity.findViewById(R.id.Answers)).getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
