/*
 * Robolectric tests that drive the question board against the stub server. One test posts a
 * question through the add screen, finds it under the board's second tab, has the server answer it
 * and opens its answer. The other opens a reviewed question as a logged-out user and is turned
 * away from the second tab. The helpers reach a pager page's fragment and that page's list
 * adapter. Each test calls Screens.server() before it builds any screen.
 */
package cn.com.syrabex.tripbus.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.Answer;
import cn.com.syrabex.tripbus.bean.Ask;
import cn.com.syrabex.tripbus.manager.LoginManager;
import cn.com.syrabex.tripbus.ui.center.answer.AddProblemActivity;
import cn.com.syrabex.tripbus.ui.center.answer.AnswerActivity;
import cn.com.syrabex.tripbus.ui.center.answer.AnswerDetailActivity;
import cn.com.syrabex.tripbus.ui.center.answer.AnswerFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.HiServer;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

    /**
     * Pages added by a FragmentPagerAdapter are tagged "android:switcher:" + pager id + ":" +
     * position. findFragmentByTag returns null for a page the pager has not created yet, so tab 1
     * is only looked up after setCurrentItem(1).
     */
    static Fragment tab(AnswerActivity a, int i) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
    }

    @SuppressWarnings("unchecked")
    static BaseQuickAdapter<Ask, ?> list(Fragment f) {
        // The fragment's view must already exist, since getView() is null before onCreateView. The
        // cast is unchecked, and a list holding other items would fail only when one is read as an
        // Ask.
        return (BaseQuickAdapter<Ask, ?>) ((RecyclerView) f.getView().findViewById(R.id.baseRecycler)).getAdapter();
    }

    @Test
    public void askedQuestionShowsUnderMineAwaitingReviewThenWithItsAnswer() {
        Screens.server();
        Screens.logIn("13800000012", "pass1234");
        AnswerActivity board = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        board.findViewById(R.id.publishAnswer).performClick();
        AddProblemActivity add = Screens.next(board, AddProblemActivity.class);
        add.findViewById(R.id.submit).performClick();
        // The title is checked before the content, so an empty form reports only the missing
        // title.
        assertEquals("请输入您的主题！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.askTitle)).setText("3路车太挤");
        add.findViewById(R.id.submit).performClick();
        assertEquals("请输入问题详情！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.askContent)).setText("早高峰请加开班次");
        add.findViewById(R.id.submit).performClick();
        // The submit goes out over the network, so its toast is read only after the add screen has
        // finished.
        Screens.waitFor(add::isFinishing);
        assertEquals("提交成功，请等候回复！", ShadowToast.getTextOfLatestToast());

        ((ViewPager) board.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The fragment is looked up only after the pager has moved to tab 1, which makes it create
        // that page.
        AnswerFragment mine = (AnswerFragment) tab(board, 1);
        // Forces a reload so the question posted above is fetched.
        mine.onRefresh();
        BaseQuickAdapter<Ask, ?> ad = list(mine);
        Screens.waitFor(() -> ad.getData().size() == 1);
        assertEquals("3路车太挤", ad.getItem(0).getAskTitle());
        // The click goes straight to the listener with a null row view and position 0.
        ad.getOnItemClickListener().onItemClick(ad, null, 0);
        // An unreviewed question only shows this toast and opens no detail screen.
        assertEquals("投诉建议还没有审核，不能查看！", ShadowToast.getTextOfLatestToast());

        // The stub server stores an answer for this question; the screen sees it only after the
        // next refresh.
        HiServer.answerQuestion(ad.getItem(0).getAskId(), "已在早高峰加开班次");
        mine.onRefresh();
        // Waits for the refreshed row to reach state "2", not just for one row, because the row
        // count stays 1 across the refresh.
        Screens.waitFor(() -> ad.getData().size() == 1 && "2".equals(ad.getItem(0).getState()));
        ad.getOnItemClickListener().onItemClick(ad, null, 0);
        AnswerDetailActivity detail = Screens.next(board, AnswerDetailActivity.class);
        BaseQuickAdapter<?, ?> answers = (BaseQuickAdapter<?, ?>) ((RecyclerView) detail.findViewById(R.id.baseRecycler)).getAdapter();
        Screens.waitFor(() -> answers.getData().size() == 1);
        assertEquals("已在早高峰加开班次", ((Answer) answers.getItem(0)).getAnswerContent());
    }

    @Test
    public void reviewedQuestionOpensWithItsAnswersAndMineNeedsLogin() {
        Screens.server();
        App.APP_STATUS = 1;
        // Clears the stored login so the board is opened anonymously; the check on tab 1 at the
        // end depends on this.
        LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication()).clearLoginState();
        AnswerActivity board = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        BaseQuickAdapter<Ask, ?> all = list(tab(board, 0));
        Screens.waitFor(() -> all.getData().size() == 1);
        all.getOnItemClickListener().onItemClick(all, null, 0);
        AnswerDetailActivity detail = Screens.next(board, AnswerDetailActivity.class);
        RecyclerView rv = detail.findViewById(R.id.baseRecycler);
        BaseQuickAdapter<?, ?> answers = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        Screens.waitFor(() -> answers.getData().size() == 1);
        // The list is measured and laid out at 1080x1920 so its rows are bound, which the views
        // read below are part of.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals("1路车能否延长运营时间", ((TextView) detail.findViewById(R.id.ask_title)).getText().toString());
        // 13 is the view count the detail shows for the seeded question.
        assertEquals("13", ((TextView) detail.findViewById(R.id.look_num)).getText().toString());

        ((ViewPager) board.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Moving to the second tab without a login shows this toast and finishes the whole board.
        assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());
        assertTrue(board.isFinishing());
    }
}
