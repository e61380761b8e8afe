package com.seldanix;

import com.seldanix.borrower.model.CacheManager;
import com.seldanix.dto.entity.AppVersionDTOBean;
import com.seldanix.dto.response.body.AppInitResponseBody;
import com.seldanix.dto.sign.RongLiveSignParam;
import com.seldanix.utils.CommonUtils;
import com.seldanix.utils.IdentityCardValidator;
import com.seldanix.utils.Validator;
import com.seldanix.utils.upgrade.UpgradeAppUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void idNumbers() throws Exception {
        assertEquals(Validator.OK_CHECK, Validator.checkIDcard("11010519491231002X"));
        assertEquals(Validator.OK_CHECK, Validator.checkIDcard("110105491231002"));
        assertEquals("请填写身份证号", Validator.checkIDcard(""));
        // wrong check character, lower-case x, X inside, Feb 30th, a birth date to come, wrong length
        for (String wrong : new String[]{"110105194912310021", "11010519491231002x", "1101051949X2310021",
                "110105194902300021", "110105209901010011", "1101051949123"}) {
            assertEquals(wrong, "身份证号错误", Validator.checkIDcard(wrong));
        }
        assertEquals("身份证号校验码错误", IdentityCardValidator.validate("110105194912310021"));
    }

    @Test
    public void signCoversTheSetFieldsInNameOrderWithTheKey() {
        RongLiveSignParam param = new RongLiveSignParam();
        param.userId = "u1";
        param.orderId = "o1";

        assertEquals(DigestUtils.md5Hex("orderId=o1&userId=u1&key=key"), CommonUtils.sign(param));
        assertEquals(DigestUtils.md5Hex("words&key=key"), CommonUtils.sign("words"));
    }

    private static boolean offers(String appName, String platform, String updateMethod, String versionCode) {
        AppVersionDTOBean version = new AppVersionDTOBean();
        version.appName = appName;
        version.appPlatform = platform;
        version.updateMethod = updateMethod;
        version.versionCode = versionCode;
        CacheManager.me().setAppInitResponseBody(new AppInitResponseBody());
        CacheManager.me().getAppInitResponseBody().appVersionDTO = version;
        return UpgradeAppUtils.requestUpgrade(Robolectric.buildActivity(WebInfoActivity.class).setup().get());
    }

    @Test
    public void upgradeIsOfferedOnlyForThisAppOnAndroidAndANewerVersion() {
        String app = "Seldanix";
        assertTrue(offers(app, "0", "1", "5"));
        assertFalse(offers(app, "0", "1", "4"));
        assertTrue(offers(app, "0", "0", "5"));
        assertFalse(offers(app, "0", "0", "4"));
        assertFalse(offers(app, "0", "2", "5"));
        assertFalse(offers("other", "0", "1", "5"));
        assertFalse(offers(app, "1", "1", "5"));
    }
}
