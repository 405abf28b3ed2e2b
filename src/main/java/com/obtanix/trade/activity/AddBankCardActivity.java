/*
 * Runs the add-bank-card screen: the user picks a bank from a popup list, types the branch and
 * card number, and picks a province and city from three linked wheels in a dialog. Submitting
 * checks the fields in a fixed order and posts them as a form; a reply with status 1 closes the
 * screen, and status 0 shows the server's message. The province and city fields are shared state:
 * the wheel update methods write them, and both the dialog's confirm button and the submit step
 * read them. initCityData must fill the province map before any wheel reads it, which setupWheels
 * ensures by calling it first.
 */
package com.obtanix.trade.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obtanix.trade.R;
import com.obtanix.trade.base.BaseActivity;
import com.obtanix.trade.utils.AppUiUtils;
import com.obtanix.trade.utils.CustomDialog;
import com.obtanix.trade.utils.DensityUtils;
import com.obtanix.trade.utils.UserPrefs;
import com.obtanix.trade.utils.adapter.ListAdapterBase;
import com.obtanix.trade.utils.adapter.ViewHolder;
import com.obtanix.trade.utils.http.HttpUtils;
import com.obtanix.trade.wiget.EditTextWithDel.EditTextWithDel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the three wheels, so every wheel scroll arrives in onChanged, and takes
 * clicks for the city row, commit button and bank row in onClick.
 */
public class AddBankCardActivity extends BaseActivity implements OnWheelChangedListener {

    // 银行列表适配器
    private BankAdapter bankAdapter;
    // 银行名列表
    private String[] bankNames = {"中国工商银行", "中国建设银行", "中国农业银行",
            "中国邮政储蓄银行", "交通银行", "招商银行", "中国银行", "中国光大银行", "中信银行",
            "浦发银行", "中国民生银行", "兴业银行", "平安银行", "广发银行", "华夏银行", "其他"};
    /**
     * Filled from bankNames in initData and shown by BankAdapter; the last entry, "其他", switches
     * the form to a typed bank name.
     */
    private List<String> bankList = new ArrayList<>();

    // 弹出框
    private PopupWindow popupWindow;

    // 选择银行框
    private TextView cardNameView;
    /**
     * Holds the chosen bank's text; submitBankCard treats empty text as no bank chosen.
     */
    private TextView bankNameChoseView;
    private LinearLayout bankChoseLayout;
    /**
     * Hidden after every bank pick and shown again only when "其他" is picked, so the typed-name row
     * appears just for that case.
     */
    private LinearLayout cardNameLayout;
    private EditTextWithDel bankNameEdit;
    private EditTextWithDel subBankEdit;
    private EditTextWithDel cardNumberEdit;
    private TextView cityView;
    private TextView commitView;

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private Button confirmButton;

    /**
     * Both stay null until the city dialog has run, and are overwritten on every province or city
     * wheel change; submitBankCard sends them as they are.
     */
    protected String province;
    protected String city;
    /**
     * 所有省
     */
    protected String[] provinces;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String> provinceCities = new LinkedHashMap<String, String>();

    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> cityDistricts = new HashMap<String, String[]>();

    /**
     * key - 区,values - code
     */
    protected Map<String, String> districtCodes = new HashMap<String, String>();

    /**
     * 当前区的名称
     */
    protected String selectedDistrict = "";

    /**
     * 当前区的代码
     */
    protected String selectedDistrictCode = "";

    @Override
    protected void initView() {
        // The record icon opens the management screen, passing extras that set its type to bank
        // and its title to bank-card accounts.
        setCenterText("添加银行卡");
        setRightVisible(true);
        setRightImage(R.mipmap.record, new BaseActivity.ActionListener() {

            @Override
            public void onAction() {
                Intent intent = new Intent(AddBankCardActivity.this, BankAndWalletManagementActivity.class);
                intent.putExtra("cointype", "bank");
                intent.putExtra("coinName", "银行卡账户");
                startActivity(intent);
            }
        });
        // Inflated with no parent and then handed to the base class, which places it in its
        // non-scrolling area.
        View mView = LayoutInflater.from(this).inflate(
                R.layout.activity_add_bank, null);
        addViewInNoScroll(mView);

        cardNameView = (TextView) mView.findViewById(R.id.card_name);
        bankNameEdit = (EditTextWithDel) mView.findViewById(R.id.bank_name);
        subBankEdit = (EditTextWithDel) mView.findViewById(R.id.subbank);
        cardNumberEdit = (EditTextWithDel) mView.findViewById(R.id.card_number);
        cityView = (TextView) mView.findViewById(R.id.city);
        commitView = (TextView) mView.findViewById(R.id.commit);
        bankNameChoseView = (TextView) mView.findViewById(R.id.bank_name_chose);
        bankChoseLayout = (LinearLayout) mView.findViewById(R.id.chose_bank_lin);
        cardNameLayout = (LinearLayout) mView.findViewById(R.id.card_name_lin);
        // Prefills the card-holder name from the saved user preferences.
        cardNameView.setText(UserPrefs.getInstance().getName(this));
    }

    @Override
    protected void initListener() {
        // All three click targets are routed to onClick below.
        cityView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        bankChoseLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 将银行列表添加进去
        for (int i = 0; i < bankNames.length; i++) {
            // The list is never cleared, so a second initData call would add all 16 names again.
            bankList.add(bankNames[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.chose_bank_lin:
                showBankPopup();
                break;
            case R.id.city:
                showCityDialog();
                break;

            case R.id.commit:
                submitBankCard();
                break;
            default:
                break;
        }
    }

    // 显示银行
    private void showBankPopup() {
        View mView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_rmbout_bank, null);
        // A new popup is built on every tap. Focusable plus a background drawable plus
        // outside-touchable lets a tap outside the popup close it.
        popupWindow = new PopupWindow();
        popupWindow.setFocusable(true);
        popupWindow.setContentView(mView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is fixed at 270 dp, converted to pixels for the current screen density.
        popupWindow.setHeight(DensityUtils.dp2px(this, 270.0F));
        popupWindow.update();
        AppUiUtils.showPopupCompat(popupWindow, bankChoseLayout);
        ListView bankListView = (ListView) mView.findViewById(R.id.ppw_bank_lv);
        // The adapter is rebuilt each time; its row clicks dismiss whatever popupWindow holds,
        // which is the one just shown.
        bankAdapter = new BankAdapter(this, bankList, R.layout.item_pop_bank_lv);
        bankListView.setAdapter(bankAdapter);
    }

    /**
     * Binds each bank name to a row and makes a tap on that row the bank selection.
     */
    class BankAdapter extends ListAdapterBase<String> {
        public BankAdapter(Context c, List<String> l, int resId) {
            super(c, l, resId);
        }

        @Override
        public void convert(ViewHolder holder, final String item, int position) {
            holder.setText(R.id.pop_bank_tv, item);
            holder.setOnClickListener(R.id.pop_bank_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the pick into the chosen-bank view, hides the custom-name row, shows
                    // it again only for "其他", then closes the popup.
                    bankNameChoseView.setText(item);
                    cardNameLayout.setVisibility(View.GONE);
                    if (item.equals("其他")) {
                        cardNameLayout.setVisibility(View.VISIBLE);
                    }
                    popupWindow.dismiss();
                }
            });
        }
    }

    // 提交
    private void submitBankCard() {
        // bank is the typed custom name; bankName is the name picked from the list.
        String bank = bankNameEdit.getText().toString().trim();
        String bankName = bankNameChoseView.getText().toString().trim();
        // Checks run in order (bank, city, branch, card number), and the first empty field shows a
        // dialog and stops. Picking "其他" with an empty typed name is blocked; picking 招商银行 passes
        // whatever the typed field holds, because that field is only checked for "其他".
        if (bankName.equals("") || (bankName.equals("其他") && bank.equals(""))) {
            CustomDialog.showSimple("提示", "请输入银行卡账号", "确认", this);
            return;
        }

        if (cityView.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入开户城市", "确认", this);
            return;
        }

        if (subBankEdit.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入开户支行", "确认", this);
            return;
        }

        if (cardNumberEdit.getText().toString().trim().equals("")) {
            CustomDialog.showSimple("提示", "请输入银行卡号", "确认", this);
            return;
        } else {
            // 验证通过，提交
            Map<String, String> params = new HashMap<String, String>();
            params.put("province", province);
            params.put("city", city);
            params.put("subbank", subBankEdit.getText().toString().trim());
            params.put("account", cardNumberEdit.getText().toString().trim());
            // reaccount gets the same trimmed number as account, since the form has one
            // card-number field.
            params.put("reaccount", cardNumberEdit.getText().toString().trim());
            // For "其他", the typed name is sent as bank, with bankother set to "1"; otherwise the
            // picked name is sent and bankother is left out.
            if (bankName.equals("其他")) {
                params.put("bank", bank);
                params.put("bankother", "1");
            } else {
                params.put("bank", bankName);
            }

            HttpUtils.post(this, "https://appapi.exchange.example/ajax/bankadd/ajax/1", params, true, true,
                    new HttpUtils.SimpleCallback() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Status 1 closes the screen and status 0 shows the server's msg; any
                        // other status does nothing. Unparsable JSON or a missing key is only
                        // printed as a stack trace.
                        if (obj.getInt("status") == 1) {
                            finish();
                        }
                        if (obj.getInt("status") == 0) {
                            CustomDialog.showSimple("提示",
                                    obj.getString("msg"), "知道了",
                                    AddBankCardActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    public void showCityDialog() {
        // The dialog is shown before its window content is replaced, so the AlertDialog has built
        // its window before the wheel layout is set into it. Views, then listeners, then adapters
        // are set up in that order.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.wheel);
        setupPickerViews(window, dialog);
        attachWheelListeners();
        setupWheels();
    }


    private void setupPickerViews(Window window, final AlertDialog dialog) {

        // Each opening rebinds these fields to the new dialog's wheels, so onChanged compares
        // against the current dialog's wheels.
        provinceWheel = (WheelView) window.findViewById(R.id.id_province);
        cityWheel = (WheelView) window.findViewById(R.id.id_city);
        districtWheel = (WheelView) window.findViewById(R.id.id_district);
        confirmButton = (Button) window.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins province and city with no separator; for example 广东 and 深圳 give "广东深圳".
                // The district is not included.
                cityView.setText(province + city);
                dialog.dismiss();
            }
        });
    }

    /**
     * 注册滚轮变化监听
     */
    private void attachWheelListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
    }

    private void setupWheels() {
        // Runs on every opening; puts with the same keys overwrite values, so the map stays at 31
        // provinces.
        initCityData();
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
        // 设置可见条目数量
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        // updateCityWheel already ends by calling updateDistrictWheel, so the district wheel is
        // built twice here.
        updateCityWheel();
        updateDistrictWheel();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes cascade downward: a province change rebuilds the city and district wheels, a
        // city change rebuilds only districts, and a district change records the district name and
        // its code.
        if (wheel == provinceWheel) {
            updateCityWheel();
        } else if (wheel == cityWheel) {
            updateDistrictWheel();
        } else if (wheel == districtWheel) {
            // Indexes the current city's district array with the new wheel position, then looks up
            // that name's code.
            selectedDistrict = cityDistricts.get(city)[newValue];
            selectedDistrictCode = districtCodes.get(selectedDistrict);
        }
    }

    private void updateDistrictWheel() {
        // Uses the city wheel's index into the current province's split city list; for example,
        // province 广东 at index 1 gives 深圳.
        int pCurrent = cityWheel.getCurrentItem();
        city = provinceCities.get(province).split("\\|")[pCurrent];
        String[] areas = cityDistricts.get(city);

        // A city with no district entry gets one empty item, so the wheel still has something to
        // show.
        if (areas == null) {
            areas = new String[]{""};
        }
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        // Resets to the first district whenever the city changes.
        districtWheel.setCurrentItem(0);
    }

    private void updateCityWheel() {
        // The provinces array follows the map's insertion order, so index 0 is 北京.
        int pCurrent = provinceWheel.getCurrentItem();
        province = provinces[pCurrent];
        // The bar is escaped because split takes a regex; 北京 splits into the single city 北京.
        String[] cities = provinceCities.get(province).split("\\|");

        if (cities == null) {
            cities = new String[]{""};
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // The city resets to the first entry, then districts are rebuilt from that city.
        cityWheel.setCurrentItem(0);
        updateDistrictWheel();
    }


    /**
     * 显示当前选中的省、市、区及代码
     */
    private void showSelectedToast() {
        // Joins the province, city, district name and district code with commas into one short
        // toast.
        Toast.makeText(this, "当前选中:" + province + "," + city + ","
                        + selectedDistrict + "," + selectedDistrictCode,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 取得城市数据
     **/
    public void initCityData() {
        // Values are bar-separated city lists; because provinceCities is a LinkedHashMap, the
        // order of these puts is the order shown on the province wheel.
        provinceCities.put("北京", "北京");
        provinceCities.put("上海", "上海");
        provinceCities.put("天津", "天津");
        provinceCities.put("重庆", "重庆");
        provinceCities
                .put("广东",
                        "广州|深圳|珠海|汕头|东莞|中山|佛山|韶关|江门|湛江|茂名|肇庆|惠州|梅州|汕尾|河源|阳江|清远|潮州|揭阳|云浮");
        provinceCities.put("广西",
                "南宁|柳州|桂林|梧州|北海|防城港|钦州|贵港|玉林|南宁地区|柳州地区|贺州|百色|河池");
        provinceCities.put("江苏",
                "南京|镇江|苏州|南通|扬州|盐城|徐州|连云港|常州|无锡|宿迁|泰州|淮安");
        provinceCities.put("浙江", "杭州|宁波|温州|嘉兴|湖州|绍兴|金华|衢州|舟山|台州|丽水");
        provinceCities
                .put("辽宁", "沈阳|大连|鞍山|抚顺|本溪|丹东|锦州|营口|阜新|辽阳|盘锦|铁岭|朝阳|葫芦岛");
        provinceCities.put("吉林", "长春|吉林|四平|辽源|通化|白山|松原|白城|延边");
        provinceCities
                .put("黑龙江",
                        "哈尔滨|齐齐哈尔|牡丹江|佳木斯|大庆|绥化|鹤岗|鸡西|黑河|双鸭山|伊春|七台河|大兴安岭");
        provinceCities
                .put("河南",
                        "郑州|开封|洛阳|平顶山|安阳|鹤壁|新乡|焦作|濮阳|许昌|漯河|三门峡|南阳|商丘|信阳|周口|驻马店|济源");
        provinceCities.put("河北",
                "石家庄|邯郸|邢台|保定|张家口|承德|廊坊|唐山|秦皇岛|沧州|衡水");
        provinceCities.put("湖南",
                "长沙|常德|株洲|湘潭|衡阳|岳阳|邵阳|益阳|娄底|怀化|郴州|永州|湘西|张家界");
        provinceCities.put("湖北",
                "武汉|宜昌|荆州|襄樊|黄石|荆门|黄冈|十堰|恩施|潜江|天门|仙桃|随州|咸宁|孝感|鄂州");
        provinceCities.put("山东",
                "济南|青岛|淄博|枣庄|东营|烟台|潍坊|济宁|泰安|威海|日照|莱芜|临沂|德州|聊城|滨州|菏泽");
        provinceCities.put("山西", "太原|大同|阳泉|长治|晋城|朔州|吕梁|忻州|晋中|临汾|运城");
        provinceCities.put("安徽",
                "合肥|芜湖|蚌埠|马鞍山|淮北|铜陵|安庆|黄山|滁州|宿州|池州|淮南|巢湖|阜阳|六安|宣城|亳州");
        provinceCities
                .put("福建", "福州|厦门|莆田|三明|泉州|漳州|南平|龙岩|宁德");
        provinceCities
                .put("江西",
                        "南昌市|景德镇|九江|鹰潭|萍乡|新余|赣州|吉安|宜春|抚州|上饶");
        provinceCities.put("海南", "海口|三亚|儋州");
        provinceCities
                .put("新疆",
                        "乌鲁木齐|石河子|克拉玛依|伊犁|巴音郭勒|昌吉|克孜勒苏柯尔克孜|博尔塔拉|吐鲁番|哈密|喀什|和田|阿克苏");
        provinceCities
                .put("贵州",
                        "贵阳|六盘水|遵义|安顺|铜仁|黔西南|毕节|黔东南|黔南");
        provinceCities
                .put("云南",
                        "昆明|大理|曲靖|玉溪|昭通|楚雄|红河|文山|思茅|西双版纳|保山|德宏|丽江|怒江|迪庆|临沧");
        provinceCities.put("西藏", "拉萨|日喀则|山南|林芝|昌都|阿里|那曲");
        provinceCities.put("陕西",
                "西安|宝鸡|咸阳|铜川|渭南|延安|榆林|汉中|安康|商洛");
        provinceCities
                .put("甘肃",
                        "兰州|嘉峪关|金昌|白银|天水|酒泉|张掖|武威|定西|陇南|平凉|庆阳|临夏|甘南");
        provinceCities
                .put("四川",
                        "成都|绵阳|德阳|自贡|攀枝花|广元|内江|乐山|南充|宜宾|广安|达州|雅安|眉山|甘孜|凉山|泸州|遂宁|资阳|巴中");
        provinceCities
                .put("内蒙古",
                        "呼和浩特|包头|乌海|赤峰|呼伦贝尔盟|阿拉善盟|哲里木盟|兴安盟|乌兰察布盟|锡林郭勒盟|巴彦淖尔盟|伊克昭盟|鄂尔多斯");
        provinceCities.put("宁夏", "银川|石嘴山|吴忠|固原");
        provinceCities
                .put("青海", "西宁|海东|海南|海北|黄南|玉树|果洛|海西");
        // 收集所有省
        Set<String> pset = provinceCities.keySet();
        // Copies the keys into provinces by position, in the map's order.
        int i = 0;
        for (String p : pset) {
            // The array is sized only on the first call; later calls write the same 31 names into
            // the same slots.
            if (provinces == null) {
                provinces = new String[pset.size()];
            }
            provinces[i] = p;
            i++;
        }
    }

}
