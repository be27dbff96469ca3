/*
 * Checks that picking a company through Screens.pickCompany writes the company's city, tenant code
 * and feature flags into the App settings. It then shows that is_open and ecard_id depend on the
 * user having an e-card. The order of steps matters: the first pick is made with no card, a card
 * is then added through DataUtils, and a second pick turns is_open on. A last pick of a different
 * company overwrites every flag checked.
 */
package cn.com.syrabex.tripbus.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.com.syrabex.common.utils.JsonUtils;
import cn.com.syrabex.common.utils.PreferencesUtils;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.ECard;
import cn.com.syrabex.tripbus.http.DataUtils;
import cn.com.syrabex.tripbus.http.PassCallback;
import cn.com.syrabex.tripbus.model.UserExtendsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

    @Test
    public void pickingACompanyStoresItsFlagsAndItsECard() {
        Screens.server();
        Screens.logIn("13800000012", "pass1234");
        Screens.pickCompany("郑州公交集团");
        assertEquals("郑州市", App.get("city_name", ""));
        assertEquals("410100", App.get("city_code", ""));
        assertEquals("4101", App.get("tenant_code", ""));
        assertEquals("org-zz", App.get("extra_org_id", ""));
        assertEquals("郑州公交", App.get("extra_city_alias", ""));
        assertEquals(1, App.get("extra_flag_face", 0));
        assertEquals("1", App.get("flag_open_bus", ""));
        assertFalse(App.get("is_open", true));
        // The pick also sets the logged-in user's card account on the stub server to the phone
        // number.
        assertEquals("13800000012", Store.get().usersByPhone.get("13800000012").cardAccount);

        // The user info stored as JSON at login is parsed to get the user id that addCard needs.
        String info = (String) PreferencesUtils.get(RuntimeEnvironment.getApplication(), "user_info", "");
        // A one-slot array lets the anonymous callback hand its result back to the test.
        ECard[] card = new ECard[1];
        DataUtils.INSTANCE.addCard(JsonUtils.parse(info, UserExtendsResponse.class).getId(), new PassCallback<ECard>() {
            @Override public void onSuccess(ECard data, String code, String msg) { card[0] = data; }
            // Throwing here makes a failed card request fail the test instead of leaving the wait
            // below to time out.
            @Override public void onError(String msg) { throw new AssertionError(msg); }
        });
        Screens.waitFor(() -> card[0] != null);
        Screens.pickCompany("郑州公交集团");
        // is_open turns true only after the card exists, and it is set after the pick returns, so
        // the test waits for it.
        Screens.waitFor(() -> App.get("is_open", false));
        // The stored ecard_id must be the id of the card just created.
        assertEquals((long) card[0].getId(), App.get("ecard_id", 0L));

        // A company with different flags replaces every value, including turning is_open back to
        // false.
        Screens.pickCompany("邓州市公交公司");
        assertEquals("邓州市", App.get("city_name", ""));
        assertEquals("411381", App.get("city_code", ""));
        assertEquals("4913", App.get("tenant_code", ""));
        assertEquals(0, App.get("extra_flag_face", 1));
        assertEquals("0", App.get("flag_open_bus", ""));
        assertFalse(App.get("is_open", true));
    }
}
