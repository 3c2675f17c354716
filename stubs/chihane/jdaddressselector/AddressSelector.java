// Stand-in for JDAddressSelector (chihane.jdaddressselector): not served by Maven Central, and upstream needs DBFlow and its own region database.
package chihane.jdaddressselector;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/** Steps province, city, county, street through a list, over a small built-in set of regions; tapping the header goes back one level. */
public class AddressSelector {
    /** Also accepted where the top-level listener is expected. */
    public interface OnAddressSelectedListener extends chihane.jdaddressselector.OnAddressSelectedListener {
    }

    /** province|city|county|streets */
    private static final String[] REGIONS = {
        "北京市|北京市|东城区|东华门街道,景山街道",
        "北京市|北京市|西城区|西长安街街道,新街口街道",
        "广东省|广州市|天河区|天河南街道,石牌街道",
        "广东省|广州市|越秀区|北京街道,农林街道",
        "广东省|深圳市|南山区|南头街道,粤海街道",
        "广东省|深圳市|福田区|园岭街道,华富街道",
        "浙江省|杭州市|西湖区|北山街道,灵隐街道",
        "浙江省|杭州市|上城区|湖滨街道,清波街道",
    };

    private final List<String> picked = new ArrayList<>();
    private final LinearLayout view;
    private final TextView header;
    private final ArrayAdapter<String> adapter;
    private chihane.jdaddressselector.OnAddressSelectedListener listener;

    public AddressSelector(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setOnClickListener(v -> {
            if (!picked.isEmpty()) picked.remove(picked.size() - 1);
            refresh();
        });
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> pick(adapter.getItem(position)));
        view.addView(header);
        view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        refresh();
    }

    private void pick(String name) {
        picked.add(name);
        if (picked.size() < 4) { refresh(); return; }
        if (listener != null) listener.onAddressSelected(new Province(picked.get(0)), new City(picked.get(1)), new County(picked.get(2)), new Street(picked.get(3)));
        picked.remove(3);
    }

    private void refresh() {
        LinkedHashSet<String> options = new LinkedHashSet<>();
        for (String row : REGIONS) {
            String[] c = row.split("\\|");
            boolean match = true;
            for (int i = 0; i < picked.size(); i++) match &= c[i].equals(picked.get(i));
            if (match) options.addAll(picked.size() < 3 ? Arrays.asList(c[picked.size()]) : Arrays.asList(c[3].split(",")));
        }
        header.setText(picked.isEmpty() ? "请选择" : String.join(" ", picked) + "  ‹");
        adapter.clear();
        adapter.addAll(options);
    }

    public android.view.View getView() {
        return view;
    }

    public chihane.jdaddressselector.OnAddressSelectedListener getOnAddressSelectedListener() {
        return listener;
    }

    public void setOnAddressSelectedListener(chihane.jdaddressselector.OnAddressSelectedListener listener) {
        this.listener = listener;
    }
}
