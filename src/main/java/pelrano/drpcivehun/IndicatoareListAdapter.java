/*
 * Turns a list of Indicator objects into rows showing name, description and a remote image loaded
 * through the shared Volley ImageLoader held by CustomVolleyRequest; every getView call inflates a
 * fresh row and ignores convertView.
 */
package pelrano.drpcivehun;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class IndicatoareListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Indicator> mIndicatorList;

    public IndicatoareListAdapter(Context mContext, List<Indicator> IndicatorList) {
        this.mContext = mContext;
        this.mIndicatorList = IndicatorList;
    }

    /**
     * Appends to the list passed to the constructor, which is held by reference, then refreshes
     * the ListView.
     */
    public void addListItemToAdapter(List<Indicator> list){
        //Add the new items to the old ones
        mIndicatorList.addAll(list);
        //Ask the adapter to update the data set
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIndicatorList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIndicatorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the layout
        View rowView = View.inflate(mContext, R.layout.item_indicator_list, null);
        TextView textTitle = rowView.findViewById(R.id.title);
        TextView textDescription = rowView.findViewById(R.id.description);
        NetworkImageView imageView = rowView.findViewById(R.id.imageIndicator);


        textTitle.setText(mIndicatorList.get(position).getName());

        textDescription.setText(mIndicatorList.get(position).getDescription());

        ImageLoader imageLoader = CustomVolleyRequest.getInstance(mContext).getImageLoader();

        // The listener paints white for both the default and the error state while imageLoader.get
        // fetches the URL; setImageUrl then binds the same URL to the NetworkImageView, which
        // loads it through the same loader.
        imageLoader.get(mIndicatorList.get(position).getImageUrl(), ImageLoader.getImageListener(imageView, android.R.color.white, android.R.color.white));
        imageView.setImageUrl(mIndicatorList.get(position).getImageUrl(), imageLoader);

        return rowView;
    }
}
