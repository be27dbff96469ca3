/*
 * Tests the feedback flow against the stub server with a logged-in user. Feedback is sent with the
 * title and content checks in place, then shown in the history list as unanswered, then opened in
 * detail. After the server replies, a freshly built history shows it as answered. The history()
 * helper builds the list screen and waits for its one row.
 */
package cn.com.syrabex.tripbus.center;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.Feedback;
import cn.com.syrabex.tripbus.ui.center.feedback.FeedBackActivity;
import cn.com.syrabex.tripbus.ui.center.feedback.FeedDetailActivity;
import cn.com.syrabex.tripbus.ui.center.feedback.FeedHistoryActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.HiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Reads a TextView's text from an activity; when a list has one row, this reaches that row's
     * views.
     */
    static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The feedback history with its one feedback laid out. */
    private static FeedHistoryActivity history() {
        FeedHistoryActivity history = Robolectric.buildActivity(FeedHistoryActivity.class).setup().get();
        RecyclerView rv = history.findViewById(R.id.baseRecycler);
        // Waits for exactly one row, because the rows' views are read by id straight from the
        // activity.
        Screens.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1);
        // Without measure and layout the RecyclerView binds no rows, and findViewById would not
        // reach item_title or item_state.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return history;
    }

    @Test
    public void sentFeedbackShowsInTheHistoryAndOpensAndShowsTheReply() {
        Screens.server();
        Screens.logIn("13800000012", "pass1234");
        FeedBackActivity send = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        send.findViewById(R.id.submit).performClick();
        // The title is checked before the content, so the first empty submit reports only the
        // title.
        assertEquals("请输入您的主题！", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.feedTitle)).setText("刷卡机故障");
        send.findViewById(R.id.submit).performClick();
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.feedContent)).setText("5路车刷卡机无反应");
        send.findViewById(R.id.submit).performClick();
        // The send screen finishes once the server accepts the feedback; its toast is checked
        // after that.
        Screens.waitFor(send::isFinishing);
        assertEquals("提交成功，平台会参考您的建议！", ShadowToast.getTextOfLatestToast());

        FeedHistoryActivity history = history();
        BaseQuickAdapter<?, ?> ad = (BaseQuickAdapter<?, ?>) ((RecyclerView) history.findViewById(R.id.baseRecycler)).getAdapter();
        assertEquals("刷卡机故障", text(history, R.id.item_title));
        // New feedback with no reply is shown as 未回复.
        assertEquals("未回复", text(history, R.id.item_state));
        ad.getOnItemClickListener().onItemClick(ad, null, 0);
        FeedDetailActivity detail = Screens.next(history, FeedDetailActivity.class);
        // The detail loads asynchronously, so the test waits for its title before reading the
        // other fields.
        Screens.waitFor(() -> "刷卡机故障".equals(text(detail, R.id.answer_title)));
        assertEquals("5路车刷卡机无反应", text(detail, R.id.ask_content));
        assertEquals("1", text(detail, R.id.look_num));

        // The existing history screen is not refreshed; a new one built by history() shows the
        // reply state.
        HiServer.replyFeedback(((Feedback) ad.getItem(0)).getQuesId());
        assertEquals("已回复", text(history(), R.id.item_state));
    }
}
