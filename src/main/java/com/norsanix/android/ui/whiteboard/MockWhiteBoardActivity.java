package com.norsanix.android.ui.whiteboard;

import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.student.R;

/**
 * "Try the whiteboard": the session screen in its mocked mode, with no session behind it. The user
 * comes in the "userId" extra; drawing stays local and the connect drawer uses its mocked
 * listeners against a demo tutor.
 */
public class MockWhiteBoardActivity extends WhiteBoardActivity {

    @Override
    protected boolean isMocked() {
        return true;
    }

    @Override
    protected SessionParcel readSession() {
        SessionParcel session = new SessionParcel();
        session.setSessionId(0L);
        session.setParticipantId(0L);
        session.setParticipantName(getString(R.string.wb_mock_tutor_name));
        session.setParticipantRole("TEACHER");
        session.setTitle(getString(R.string.wb_mock_session_title));
        session.setStartTime(System.currentTimeMillis());
        return session;
    }
}
