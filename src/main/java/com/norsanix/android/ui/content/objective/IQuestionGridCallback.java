/*
 * Receives the question that the user tapped in the question grid.
 */
package com.norsanix.android.ui.content.objective;

import com.norsanix.android.parcels.content.ObjectiveQuestion;

public interface IQuestionGridCallback {
    void onQuestionSelected(ObjectiveQuestion question);
}
