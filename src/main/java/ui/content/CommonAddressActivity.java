/*
 * Lets the user find a place by keyword and save it as a common address. Each edit of the input
 * text builds a new PoiSearch query for page 1 with 10 results and runs it asynchronously.
 * onPoiSearched keeps the returned PoiItem list and shows a LocationInfo copy of it through
 * CommonAddressAdapter. Tapping a row reads the matching PoiItem by position and posts it, with
 * the type from the launching intent, to addCommonAddress, then returns RESULT_OK and finishes.
 * poiItemArrayList is shared by the search callback and the tap handler, so row positions must
 * follow its order.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.ProgressHUD;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.adapter.CommonAddressAdapter;
import ui.modes.BaseData;
import ui.modes.LocationInfo;

public class CommonAddressActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, TextWatcher{

    private ImageView commonAddress_backKey_imageView;
    private ListView commonAddress_address_listView;
    private EditText commonAddress_inputAddress_editText;
    private ImageView commonAddress_search_button;

    /**
     * Kept only so afterTextChanged can read the current text into a field before building the
     * query.
     */
    private String keyWord;
    /**
     * address, addresstitle, lon and lat hold the chosen place between the tap and the request;
     * they are only set in the row-click handler and keep their last values between taps.
     */
    private String address;
    private String addresstitle;
    private double lon;
    private double lat;
    private int addresstype;

    private CommonAddressAdapter commonAddressAdapter;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * Display copy of poiItemArrayList, rebuilt on each search result; index i here always matches
     * index i there.
     */
    private ArrayList<LocationInfo> locationInfoArrayList;
    private ArrayList<PoiItem> poiItemArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonaddress_layout);
        initView();
        initClick();
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    private void initClick(){
        commonAddress_backKey_imageView.setOnClickListener(this);
        commonAddress_search_button.setOnClickListener(this);
        commonAddress_inputAddress_editText.addTextChangedListener(this);
    }

    private void initView(){
        locationInfoArrayList = new ArrayList<>();
        poiItemArrayList = new ArrayList<PoiItem>();
        commonAddress_inputAddress_editText = (EditText) findViewById(R.id.commonAddress_inputAddress_editText);
        commonAddress_search_button = (ImageView)findViewById(R.id.commonAddress_search_button);
        commonAddress_backKey_imageView = (ImageView)findViewById(R.id.commonAddress_backKey_imageView);
        commonAddress_address_listView = (ListView)findViewById(R.id.commonAddress_address_listView);
        //设置列表点击监听，保存数据
        commonAddress_address_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new HUD is shown on every tap and dismissed in both callbacks; on success it
                // is dismissed after finish() has been called.
                final ProgressHUD progressHUD = ProgressHUD.show(CommonAddressActivity.this, getResources().getString(R.string.please_wait_txt), true, true, null);
                int userid = UserManager.getInstance().getPersonalInfo().getUserid();
                String token = String.valueOf(UserManager.getInstance().getPersonalInfo().getToken());
                // The type comes from the launching intent's "type" extra, with 100 used when the
                // caller set none.
                addresstype = getIntent().getIntExtra("type",100);
                // With an empty result list, the request reuses the values from an earlier tap, or
                // on a first tap the defaults: a null address and title, and 0.0 for both
                // coordinates.
                if (poiItemArrayList.size() > 0 ){
                    // position indexes poiItemArrayList directly. This works because the adapter
                    // was built from a list of the same size and order.
                    lon = poiItemArrayList.get(position).getLatLonPoint().getLongitude();
                    lat = poiItemArrayList.get(position).getLatLonPoint().getLatitude();
                    addresstitle = poiItemArrayList.get(position).getTitle();
                    address = poiItemArrayList.get(position).getSnippet();
                }
                UserServiceImpl.getInstance().addCommonAddress(userid, token, address, lon, lat, addresstype, addresstitle, new Observer<BaseData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        if (!isDestroy){
                            // The caller receives only RESULT_OK; the Intent carries no address
                            // data back.
                            CommonAddressActivity.this.setResult(RESULT_OK, new Intent());
                            CommonAddressActivity.this.finish();
                            progressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDestroy){
                            progressHUD.dismiss();
                            Util.toastErr(CommonAddressActivity.this, e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commonAddress_backKey_imageView:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // When rCode equals 1000, the SDK's POI list is used; any other code gives an empty list,
        // which clears the rows shown.
        poiItemArrayList = rCode == 1000 ? poiResult.getPois() : new ArrayList<PoiItem>();
        locationInfoArrayList = new ArrayList<>();
        for (int i = 0; i < poiItemArrayList.size(); i ++){
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLocationTitle(poiItemArrayList.get(i).getTitle());
            locationInfo.setLocationSnippet(poiItemArrayList.get(i).getSnippet());
            // Only latitude is copied into LocationInfo; longitude stays in poiItemArrayList and
            // is read from there when a row is tapped.
            locationInfo.setLocationLatitude(poiItemArrayList.get(i).getLatLonPoint().getLatitude());
            locationInfoArrayList.add(i, locationInfo);
        }

        // A new adapter replaces the old one on every result instead of updating it; the 2 is
        // passed through to CommonAddressAdapter as it stands.
        commonAddressAdapter = new CommonAddressAdapter(locationInfoArrayList, CommonAddressActivity.this, 2);
        commonAddress_address_listView.setAdapter(commonAddressAdapter);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the EditText rather than s; an empty field still builds and starts a query.
        keyWord = commonAddress_inputAddress_editText.getText().toString();
        query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(10);
        query.setPageNum(1);
        // A new PoiSearch is made on every text change, and earlier searches are not cancelled, so
        // whichever result arrives last fills the list.
        poiSearch = new PoiSearch(CommonAddressActivity.this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }
}
