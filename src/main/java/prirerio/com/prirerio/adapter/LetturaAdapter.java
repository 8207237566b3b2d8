/*
 * Feeds a ViewPager with one page per reading in the list it is given, inflating the item layout
 * and filling it with a sensor label, temperature, humidity, timestamp and a per-page image. The
 * pager calls instantiateItem to build and attach a page and destroyItem to detach it. The page
 * view itself serves as the key that isViewFromObject matches.
 */
package prirerio.com.prirerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import prirerio.com.prirerio.R;
import prirerio.com.prirerio.data.Lettura;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LetturaAdapter extends PagerAdapter {
    /**
     * The Italian locale formats with a decimal comma, so 21.5 shows as "21,5".
     */
    public static final NumberFormat nf = DecimalFormat.getNumberInstance(Locale.ITALIAN);

    private LayoutInflater layoutInflater;
    private List<Lettura> letture;
    private Context context;
    /**
     * Only the numeric pattern is fixed; the formatter itself uses the device's default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public LetturaAdapter(Context context, List<Lettura> letture) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.letture = letture;
    }

    @Override
    public int getCount() {
        return letture.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Lettura letturaItem = letture.get(position);
        View view = layoutInflater.inflate(R.layout.item, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);
        TextView idSonda = view.findViewById(R.id.idSonda);
        TextView temperatureMax = view.findViewById(R.id.temperatureMax);
        TextView humidityMax = view.findViewById(R.id.humidityMax);
        TextView dataLettura = view.findViewById(R.id.date);

        // A non-null, non-empty description wins; otherwise the page falls back to the sensor
        // name.
        if (letturaItem.getDescrizione() != null && letturaItem.getDescrizione().length()>0)
            idSonda.setText(letturaItem.getDescrizione());
        else
            idSonda.setText(letturaItem.getSensorName());

        temperatureMax.setText(nf.format(letturaItem.getTemperature()));
        humidityMax.setText(nf.format(letturaItem.getHumidity()));
        dataLettura.setText(sdf.format(letturaItem.getDate()));
        // The image is looked up by a name built from the page index, so position 2 loads the
        // drawable named gradi2; getIdentifier gives 0 when no drawable has that name.
        String drawableName = "gradi" + position;
        int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

        imageView.setImageResource(resID);
        // inflate was called with attachToRoot false, so the view has to be added here before the
        // pager can show it.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView from instantiateItem; object is the view returned there.
        container.removeView((View) object);
    }
}
