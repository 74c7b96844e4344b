/*
 * The WeChat QR-code pay page: the QR code drawn from the order's code URL, the time left before it
 * expires, and the "failed" result when it has expired.
 */
package com.valderia.ui.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelin.sdk.event_bus.WechatBarCodePayInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valderia.ui.R;
import com.valderia.ui.UiOtherTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WechatBarcodePayActivityTest {

    @Test
    public void qrCodeOfTheOrderCountsDownToItsExpiry() throws Exception {
        Activity game = UiOtherTestSupport.game();
        String codeUrl = "weixin://wxpay/bizpayurl?pr=order42";
        // A one-element array lets the lambda store the page's result message; it stays null until
        // the page reports one.
        String[] result = new String[1];
        WechatBarcodePayActivity.startActivity(game, new WechatBarCodePayInfo(game, "100 Gems", codeUrl, "¥6.00",
                "pay42", "item1", 2, "WECHAT_PAY", msg -> result[0] = msg));
        // This polls for up to 5000 ms until the page is open and its barcode ImageView holds a
        // BitmapDrawable, which means the QR bitmap has been drawn, not just that the page has
        // opened.
        assertTrue(UiOtherTestSupport.idleUntil(() -> {
            WechatBarcodePayActivity page = UiOtherTestSupport.opened(WechatBarcodePayActivity.class);
            return page != null && ((ImageView) page.findViewById(R.id.img_barcode)).getDrawable() instanceof BitmapDrawable;
        }, 5000));
        WechatBarcodePayActivity page = UiOtherTestSupport.opened(WechatBarcodePayActivity.class);
        // Decoding the drawn bitmap back to text proves that the image encodes the order's exact
        // code URL, not merely that some image is shown.
        assertEquals(codeUrl, decode(((BitmapDrawable) ((ImageView) page.findViewById(R.id.img_barcode)).getDrawable()).getBitmap()));
        assertEquals("100 Gems", ((TextView) page.findViewById(R.id.tv_product_name)).getText().toString());
        // The countdown may already have ticked by the time this line runs, so the test accepts 0
        // minutes with either 1 or 2 seconds left.
        assertTrue(((TextView) page.findViewById(R.id.tv_barcode_no_enable_time)).getText().toString().matches("二维码将在0分[12]秒后失效"));
        // No message has arrived yet, so the callback has not run while the code is still valid.
        assertNull(result[0]);

        // past the two seconds: the page closes and reports the code expired
        Thread.sleep(2100);
        // The real-time sleep outlasts the deadline, and pass(1 s) then gives the page a further
        // second to react before the result and the finishing state are checked.
        UiOtherTestSupport.pass(Duration.ofSeconds(1));
        assertEquals("failed", result[0]);
        assertTrue(page.isFinishing());
    }

    /**
     * This decodes a QR code with ZXing. It copies the ARGB pixels row by row with a stride equal
     * to the width, wraps them as a luminance source, and binarises them with HybridBinarizer. It
     * throws if no readable code is found.
     */
    private static String decode(Bitmap bmp) throws Exception {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
    }
}
