package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.mobile.view.EventProcessor;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClickTest extends AppTestBase {

    @Test
    public void wovenOnClickGivesEventWithTitleAndViewId() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).create().start().resume().get();
        Button pay = new Button(screen);
        pay.setText("Pay");
        CWSDK.setViewId(pay, "pay-button");
        // as the code woven into View.OnClickListener.onClick calls it
        EventProcessor.monitorListener(Arrays.asList((Object) pay), "com.melsarel.appb9mega1.PayListener",
                "onClick", "onClick(Landroid/view/View;)V");
        assertTrue(rows("event_infos", "\"event_id\":\"pay-button\"", 10000).stream()
                .anyMatch(r -> r.contains("\"event_id\":\"pay-button\"") && r.contains("\"action_title\":\"Pay\"")));
    }
}
