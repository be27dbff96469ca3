/*
 * Tests the lost-and-found list and its publish form in Robolectric against the server from
 * Screens.server(). The main test logs in, picks a company, writes a small PNG into stub-pictures
 * and publishes a notice from the list screen. On the refreshed list it checks that the notice
 * comes first, its image bytes reached Store.get().files, only its publisher sees the close
 * button, closing sets isLook to 1, and tapping the notice opens its web page. The second test
 * walks the form's checks one missing input at a time.
 */
package cn.com.syrabex.tripbus.lost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.InfoData;
import cn.com.syrabex.tripbus.ui.lost.AddLostActivity;
import cn.com.syrabex.tripbus.ui.lost.LostFoundActivity;
import cn.com.syrabex.tripbus.ui.traffic.WebActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LostFoundTest {

    static void type(AddLostActivity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static View item(RecyclerView rv, int pos) {
        // Fixed 1080x1920 measure and layout make the list bind its view holders.
        // findViewHolderForAdapterPosition returns null for a position not laid out, and itemView
        // would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishedNoticeIsListedAndClosedByItsPublisher() throws Exception {
        Screens.server();
        Screens.logIn("13800000012", "pass1234");
        Screens.pickCompany("郑州公交集团");
        Application app = RuntimeEnvironment.getApplication();
        // The bytes written below are later compared with the file the server stored for the
        // published notice, so the upload must carry this PNG unchanged.
        File dir = new File(app.getExternalFilesDir(null), "stub-pictures");
        dir.mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(dir, "wallet.png").toPath(), png.toByteArray());

        LostFoundActivity list = Robolectric.buildActivity(LostFoundActivity.class,
                new Intent().putExtra("city_name", App.get("city_code", ""))).setup().get();
        RecyclerView rv = list.findViewById(R.id.baseRecycler);
        BaseQuickAdapter<InfoData, ?> ad = (BaseQuickAdapter<InfoData, ?>) rv.getAdapter();
        // Two notices exist before publishing and three after, which the refresh below waits for.
        Screens.waitFor(() -> ad.getData().size() == 2);
        list.findViewById(R.id.publish).performClick();
        AddLostActivity add = Screens.next(list, AddLostActivity.class);
        // The contact phone is prefilled with the logged-in user's phone.
        assertEquals("13800000012", ((EditText) add.findViewById(R.id.lostPhone)).getText().toString());
        type(add, R.id.lostTitle, "红色背包");
        type(add, R.id.linkman, "张先生");
        type(add, R.id.lostContent, "3路车上遗失红色背包");
        add.findViewById(R.id.add_image).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        // The picker intent that add_image started is built as a real activity, and its result
        // code and intent are fed back to the form.
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        shadowOf(add).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        add.findViewById(R.id.confirmPublish).performClick();
        Screens.waitFor(add::isFinishing);
        assertEquals("发布完成！", ShadowToast.getTextOfLatestToast());

        list.onRefresh();
        Screens.waitFor(() -> ad.getData().size() == 3);
        InfoData mine = ad.getItem(0);
        assertEquals("红色背包", mine.getInfoTitle());
        assertEquals(13800000012L, mine.getPhone());
        assertArrayEquals(png.toByteArray(), Store.get().files.get(mine.getImgPath()));
        // The close button is hidden on the other notice at position 1 and shown only on the
        // user's own.
        assertEquals(View.GONE, item(rv, 1).findViewById(R.id.item_complete).getVisibility());
        View complete = item(rv, 0).findViewById(R.id.item_complete);
        assertEquals(View.VISIBLE, complete.getVisibility());
        complete.performClick();
        Screens.waitFor(() -> ShadowToast.showedToast("恭喜您，寻物完成！"));
        list.onRefresh();
        // Refreshes again and waits until the closed notice comes back with isLook "1".
        Screens.waitFor(() -> "1".equals(ad.getItem(0).isLook()));
        assertEquals(View.VISIBLE, item(rv, 0).findViewById(R.id.item_status).getVisibility());

        ad.getOnItemClickListener().onItemClick(ad, null, 0);
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(mine.getInfoUrl(), web.getStringExtra("web_url"));
    }

    @Test
    public void publishRefusesEachMissingInput() {
        Screens.server();
        App.APP_STATUS = 1;
        AddLostActivity add = Robolectric.buildActivity(AddLostActivity.class).setup().get();
        // Clears the phone field first so the empty-phone check can be reached.
        type(add, R.id.lostPhone, "");
        // toasts has one entry more than ids: each round clicks publish, expects the next toast,
        // then fills one field. lostPhone appears twice, first with the 7-digit 1380000 to get the
        // wrong-number toast, then with a full phone. In the sixth round all text is filled, only
        // the picture toast is expected and nothing is typed.
        int[] ids = {R.id.lostTitle, R.id.linkman, R.id.lostPhone, R.id.lostPhone, R.id.lostContent};
        String[] texts = {"雨伞", "张先生", "1380000", "13800000012", "蓝色雨伞"};
        String[] toasts = {"请输入丢失物品名称！", "请输入联系人！", "请输入联系电话！", "请输入正确的手机号码！",
                "为了更好地寻找，请描述物品信息以及您的联系方式", "为了更好地寻找您的物品，请上传您物品的图片！"};
        for (int i = 0; i < toasts.length; i++) {
            add.findViewById(R.id.confirmPublish).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < ids.length) type(add, ids[i], texts[i]);
        }
        assertFalse(add.isFinishing());
    }
}
