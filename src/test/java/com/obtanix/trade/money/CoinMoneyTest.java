/*
 * Robolectric tests of coin deposits and withdrawals: the QR scanner fed a built camera frame,
 * deposit addresses and their QR codes, withdrawals to scanned or saved wallet addresses, and the
 * paging and reloading of the record screens. Before each test the app is started and a user is
 * signed in and kept in user; tests then seed the server through Host.server() and Money before
 * driving the screens. scan answers a screen's scan request with SCANNED as an activity result
 * between pause and resume. ready waits until CoinOutActivity shows the 2-coin balance and a fee
 * notice, and submit types the amount and password and commits.
 */
package com.obtanix.trade.money;

import static com.obtanix.trade.Host.dialog;
import static com.obtanix.trade.Host.text;
import static com.obtanix.trade.money.Steps.next;
import static com.obtanix.trade.money.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obtanix.trade.Host;
import com.obtanix.trade.R;
import com.obtanix.trade.activity.AddWalletCardActivity;
import com.obtanix.trade.activity.BankAndWalletManagementActivity;
import com.obtanix.trade.activity.CoinInActivity;
import com.obtanix.trade.activity.CoinInRecordActivity;
import com.obtanix.trade.activity.CoinOutActivity;
import com.obtanix.trade.activity.CoinOutRecordActivity;
import com.obtanix.trade.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

import server.Call;
import server.Model;
import server.Money;

/** J42-J46: coin deposit address and records, coin withdrawals with scanned or saved addresses, their records. */
@RunWith(RobolectricTestRunner.class)
public class CoinMoneyTest {
    /**
     * The text every scan returns; stored wallets and transfers are compared against it.
     */
    private static final String SCANNED = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
    /**
     * Set again before each test, so each test has its own signed-in user.
     */
    private Model.User user;

    @Before
    public void signedInWithTheCoinList() {
        Host.appStarted();
        user = Host.signIn();
    }

    /** J42 + J43: the address and its QR code; coins sent to it show in the deposit records as confirmed. */
    @Test
    public void scannerReadsTheQrCodeInTheCamerasPreview() throws Exception {
        // The camera permission is granted first, so the capture screen can open the camera
        // instead of being refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        // Reports a 480 by 640 preview surface to the screen's surface holder.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);

        // a 640x480 NV21 frame whose brightness plane shows the address's QR code
        String address = "1Ex4mpLeWa11etAddre55000000000000";
        BitMatrix code = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, 400, 400);
        // An NV21 frame has a brightness plane of 640 × 480 = 307200 bytes followed by half as
        // many colour bytes, 460800 bytes in total.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 400-pixel code sits at offset (120, 40), which leaves 120 columns on each
                // side and 40 rows above and below; dark cells become 0 and everything else 255.
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The screen's camera is read from its private field camera, so the frame can be delivered
        // through that camera's preview callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        shadowOf(camera).invokePreviewCallback(frame);

        // A decoded frame makes the screen finish with RESULT_OK and the text under scan_result.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(address, shadowOf(scan).getResultIntent().getStringExtra("scan_result"));
    }

    @Test
    public void depositAddressQrCodeAndRecords() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinInActivity.class).putExtra("coinName", "比特币");
        CoinInActivity in = Robolectric.buildActivity(CoinInActivity.class, intent).setup().get();
        // The server keeps addresses under "uid coin"; the test waits until the btc one exists.
        String address = Host.waitFor(() -> Money.of(Host.server()).addresses.get(user.uid + " btc"));
        Host.waitFor(() -> text(in, R.id.qrcord_tv).equals(address) && text(in, R.id.usable_coin).equals("฿ 0"));
        // The shown bitmap's pixels are decoded back to text, which proves the QR code holds the
        // address.
        Bitmap qr = ((BitmapDrawable) ((ImageView) in.findViewById(R.id.qrcord_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(address, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        in.findViewById(R.id.baseactivity_center).performClick();
        ((ListView) Steps.popup(R.id.menu_down_lv)).performItemClick(null, 1, 1);
        // Position 1 of the coin menu switches the screen to ltc, whose address must replace the
        // btc one.
        Host.waitFor(() -> text(in, R.id.qrcord_tv).equals(Money.of(Host.server()).addresses.get(user.uid + " ltc")));
        // Sends 0.5 ltc to that address, so the records show one confirmed deposit.
        Money.of(Host.server()).receive(Money.of(Host.server()).addresses.get(user.uid + " ltc"), new BigDecimal("0.5"));
        in.findViewById(R.id.baseactivity_right).performClick();
        CoinInRecordActivity records = next(in, CoinInRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.me_listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        String row = Host.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("成功") && row.contains("0.5"));
    }

    /** J44: an address from a QR scan, amount and trade password → the coins leave with the fee kept apart. */
    @Test
    public void withdrawToAScannedAddress() {
        // 2 btc is the balance that ready waits for.
        Host.server().credit(user, "btc", new BigDecimal("2"));
        ActivityController<CoinOutActivity> controller = Robolectric.buildActivity(CoinOutActivity.class).setup();
        CoinOutActivity out = ready(controller.get());
        scan(controller, out, R.id.baseactivity_right_siv);
        assertEquals(SCANNED, text(out, R.id.wallet_name_tv));
        // 比特币's network fee picked from its row, shown from the start
        assertEquals(View.VISIBLE, out.findViewById(R.id.coin_out_net).getVisibility());
        out.findViewById(R.id.coint_out_net_fee_item).performClick();
        Steps.tapRow((ListView) Steps.popup(R.id.ppw_bank_lv), 2, R.id.pop_bank_tv);
        // Row 2 of the fee popup sets the network fee to 0.002.
        assertEquals("0.002", text(out, R.id.coint_out_net_fee));
        submit(out, "1", "trade123");
        dialog("转出成功").dismiss();
        // A successful withdrawal clears both the amount and the password.
        Host.waitFor(() -> text(out, R.id.out_coin_count).isEmpty() && text(out, R.id.trade_password).isEmpty());
        Money.Transfer t = withdrawal();
        // The fee is frozen on top of the amount: 1 + 0.002 = 1.002.
        assertEquals(SCANNED + " 1 1.002", t.wallet + " " + t.amount + " " + t.frozen);
    }

    /** J44 rules: no address, amount under the minimum or over the balance stop on the screen; the exchange's refusal shown. */
    @Test
    public void withdrawRulesAndRefusal() {
        Host.server().credit(user, "btc", new BigDecimal("2"));
        CoinOutActivity out = ready(Robolectric.buildActivity(CoinOutActivity.class).setup().get());
        // With no address given, the submit stops on the screen.
        submit(out, "1", "trade123");
        dialog("请输入钱包地址").dismiss();
        type(out, R.id.wallet_name_tv, SCANNED);
        // 0.001 is under the 0.01 minimum: it is refused and 0.01 is written back.
        submit(out, "0.001", "trade123");
        dialog("转出数额不能小于0.01").dismiss();
        assertEquals("0.01", text(out, R.id.out_coin_count));
        // 5 is more than the 2 credited.
        submit(out, "5", "trade123");
        dialog("可用资产不足").dismiss();
        submit(out, "1", "wrong99");
        dialog("交易密码错误");
        // None of the refusals stored a transfer for this user.
        assertTrue(Money.of(Host.server()).transfers.stream().noneMatch(t -> t.uid == user.uid));
    }

    /** J45 then J44: a scanned address saved as an authorised wallet is preselected by its masked label and sent in full; the list deletes it. */
    @Test
    public void savedWalletUsedAndDeleted() {
        Host.server().credit(user, "btc", new BigDecimal("2"));
        ActivityController<CoinOutActivity> controller = Robolectric.buildActivity(CoinOutActivity.class).setup();
        CoinOutActivity out = ready(controller.get());
        out.findViewById(R.id.add_wallet).performClick();
        // The withdrawal screen is paused while the add screen, built from the intent it started,
        // is in front; resuming it later lets it pick up the new wallet.
        controller.pause();
        ActivityController<AddWalletCardActivity> addController = Robolectric.buildActivity(AddWalletCardActivity.class,
                shadowOf(out).getNextStartedActivity()).setup();
        AddWalletCardActivity add = addController.get();
        scan(addController, add, R.id.scaneqcode);
        type(add, R.id.wallet_name, "冷钱包");
        type(add, R.id.trade_password, "trade123");
        // Ticking the box saves the wallet as authorised, and isAuth reads 1 below.
        add.findViewById(R.id.checkbox).performClick();
        add.findViewById(R.id.commit).performClick();
        Host.waitFor(add::isFinishing);
        Money.Wallet wallet = Money.of(Host.server()).wallets.stream().filter(w -> w.uid == user.uid).findFirst().get();
        assertEquals("btc " + SCANNED + " 1", wallet.coin + " " + wallet.address + " " + wallet.isAuth);

        controller.resume();
        // The preselected label is the wallet's name, ****, and the last four characters of
        // SCANNED.
        Host.waitFor(() -> text(out, R.id.wallet_name_tv).equals("冷钱包 ****tpyT"));
        submit(out, "1", "trade123");
        dialog("转出成功");
        // The transfer goes to the full address, not to the masked label.
        assertEquals(SCANNED, withdrawal().wallet);

        // The wallet list opens from the add screen's right header button.
        add.findViewById(R.id.baseactivity_right).performClick();
        BankAndWalletManagementActivity wallets = next(add, BankAndWalletManagementActivity.class);
        ListView list = (ListView) wallets.findViewById(R.id.listview);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String row = Host.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("认证") && row.contains("冷钱包") && row.contains(SCANNED));
        Steps.tapRow(list, 0, R.id.cancel_iv);
        dialog("删除成功").findViewById(R.id.positiveButton).performClick();
        Host.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /** J46: a waiting withdrawal is listed with its address; cancelling it relists it as 已取消 and frees the coins. */
    @Test
    public void withdrawalCancelledFromTheRecords() {
        Host.server().credit(user, "btc", new BigDecimal("2"));
        CoinOutActivity out = ready(Robolectric.buildActivity(CoinOutActivity.class).setup().get());
        type(out, R.id.wallet_name_tv, SCANNED);
        submit(out, "1", "trade123");
        dialog("转出成功");
        out.findViewById(R.id.baseactivity_right_iv).performClick();
        CoinOutRecordActivity records = next(out, CoinOutRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.me_listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 1);
        String row = Host.texts(list.getAdapter().getView(0, null, list));
        // The waiting row shows the address and 1 as the amount that can be cancelled.
        assertTrue(row, row.contains(SCANNED) && row.contains("等待撤销数量：1"));
        Steps.tapRow(list, 0, R.id.cancel);
        dialog("取消成功").findViewById(R.id.positiveButton).performClick();
        Host.waitFor(() -> list.getAdapter().getCount() == 1 && Host.texts(list.getAdapter().getView(0, null, list)).contains("已取消"));
        // Cancelling frees the coin, and the balance reads 2 again.
        assertEquals(0, new BigDecimal("2").compareTo(Model.get(user.balance, "btc")));
    }

    /** J42: switched to a coin whose address the exchange refuses, the previous coin's address and QR code are gone. */
    @Test
    public void refusedDepositAddressLeavesNoneShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinInActivity.class).putExtra("coinName", "比特币");
        CoinInActivity in = Robolectric.buildActivity(CoinInActivity.class, intent).setup().get();
        // The first coin's address has to be shown before the switch, so that its removal can be
        // checked.
        Host.waitFor(() -> !text(in, R.id.qrcord_tv).isEmpty() && text(in, R.id.usable_coin).equals("฿ 0"));
        Host.replaceRoute("appapi.exchange.example/user_exchange/coinin/coin/ltc/ajax/1", call -> { throw Call.fail("暂停充值"); }, () -> {
            in.findViewById(R.id.baseactivity_center).performClick();
            ((ListView) Steps.popup(R.id.menu_down_lv)).performItemClick(null, 1, 1);
            dialog("暂停充值");
        });
        // After the refusal, both the address text and the QR image are cleared.
        assertEquals("", text(in, R.id.qrcord_tv));
        assertNull(((ImageView) in.findViewById(R.id.qrcord_iv)).getDrawable());
    }

    /** J43, J46: a failed next page of the records is asked again; a reload (also the one after a cancel) empties the list until it answers. */
    @Test
    public void recordPagesRetriedAndReloadsEmptied() {
        Money money = Money.of(Host.server());
        String address = money.address(user, Host.server().coin("btc"));
        // Twelve deposits of 1 to 12 coins and twelve withdrawals built by hand, ids 1000001 to
        // 1000012, fill a first page of 10 and 2 more.
        for (int i = 1; i <= 12; i++) {
            money.receive(address, new BigDecimal(i));
            Money.Transfer out = new Money.Transfer();
            out.id = 1_000_000 + i;
            out.uid = user.uid;
            out.currency = "btc";
            out.out = true;
            out.amount = new BigDecimal(i);
            out.wallet = SCANNED;
            money.transfers.add(out);
        }
        Intent in = new Intent().putExtra("coin", "比特币").putExtra("coinE", "btc");
        // The deposit records are paged and reloaded against the route that the helper makes fail.
        pagedAndReloaded(Robolectric.buildActivity(CoinInRecordActivity.class, in).setup().get(), "appapi.exchange.example/user_exchange/coinin/coin/btc/ajax/2");

        CoinOutRecordActivity outs = Robolectric.buildActivity(CoinOutRecordActivity.class, new Intent().putExtra("coin", "btc")).setup().get();
        ListView list = (ListView) outs.findViewById(R.id.me_listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 10);
        Steps.tapRow(list, 0, R.id.cancel);
        dialog("取消成功").findViewById(R.id.positiveButton).performClick();
        // Confirming the cancel empties the list at once, before the reload answers.
        assertEquals(0, list.getCount());
        pagedAndReloaded(outs, "appapi.exchange.example/user_exchange/coinout/coin/btc/ajax/1");
    }

    /** A records screen of 12: its second page, failed once, comes on the next pull-up; a failed reload leaves the list empty. */
    private static void pagedAndReloaded(Activity screen, String route) {
        ListView list = (ListView) screen.findViewById(R.id.me_listview);
        Host.waitFor(() -> list.getAdapter().getCount() == 10);
        // The failed load-more is asked again on the next pull-up, which must then bring the count
        // to 12.
        Host.replaceRoute(route, call -> { throw Call.fail("系统繁忙"); }, () -> {
            Host.loadMore(list);
            Host.loaded();
        });
        Host.loadMore(list);
        Host.waitFor(() -> list.getAdapter().getCount() == 12);

        Host.replaceRoute(route, call -> { throw Call.fail("系统繁忙"); }, () -> {
            Host.refresh(screen);
            Host.loaded();
        });
        // The failed reload leaves the list empty instead of showing the 12 old rows.
        assertEquals(0, list.getCount());
    }

    /** CoinOutActivity once its settings and balance have arrived. */
    private static CoinOutActivity ready(CoinOutActivity out) {
        // "2" matches the 2 btc each withdrawal test credits; a fee notice that is not empty means
        // the settings have arrived.
        Host.waitFor(() -> text(out, R.id.usable_coin).equals("2") && !text(out, R.id.fee_notice_msg).isEmpty());
        return out;
    }

    /** The device's scanner answering the screen's scan request with {@link #SCANNED}, then the screen shown again. */
    private static void scan(ActivityController<? extends Activity> controller, Activity screen, int button) {
        screen.findViewById(button).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The request must target the capture screen before its result is faked.
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        controller.pause();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("scan_result", SCANNED));
        controller.resume();
    }

    private static void submit(CoinOutActivity out, String number, String password) {
        type(out, R.id.out_coin_count, number);
        type(out, R.id.trade_password, password);
        out.findViewById(R.id.commit).performClick();
    }

    private Money.Transfer withdrawal() {
        // The user's first outgoing transfer on the server.
        return Money.of(Host.server()).transfers.stream().filter(t -> t.uid == user.uid && t.out).findFirst().get();
    }
}
