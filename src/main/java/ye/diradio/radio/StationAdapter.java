/*
 * Turns a list of Station objects into rows, choosing one of four row layouts from listMode and
 * theme. Each row keeps its views in a ViewHolder stored as the view tag, so recycled rows skip
 * the lookups. The row whose name and URL match the station_name and station_url preferences gets
 * a green background. In mode 0 a row shows the name until its logo loads; other modes show name,
 * category and logo together.
 */
package ye.diradio.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ye.diradio.radio.yemen.R;

public class StationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private int listMode;
    private int theme;

    /**
     * Starts empty, so getCount works when the constructor receives null.
     */
    private ArrayList<Station> stations = new ArrayList<Station>();

    class ViewHolder
    {
        TextView nameView;
        TextView categoryView;
        ImageViewSquare logoView;
        RelativeLayout layout;
    }

    public StationAdapter(Context context, ArrayList<Station> stations, int mode, int theme) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listMode = mode;
        this.theme = theme;
        // The caller's list is held by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        if(stations!=null) {
            this.stations = stations;
        }
    }

    public Station getStation(int position) {
        return this.stations.get(position);
    }

    /**
     * Empties the list and then drops it; the adapter has no list again until updateStations is
     * called with flag 1.
     */
    public void clear() {
        if(stations != null) {
            stations.clear();
            stations = null;
        }
    }

    /**
     * Flag 1 replaces the held list; any other flag keeps the held list and only redraws it, and a
     * null argument does nothing.
     */
    public void updateStations(ArrayList<Station> stations, int flag) {
        if(stations != null) {
            if(flag == 1) {
                this.stations = stations;
            }
            notifyDataSetChanged();
        }
    }

    public ArrayList<Station> getStations() {
        return this.stations;
    }

    @Override
    public int getCount() {
        return this.stations.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getStation(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The layout is chosen only at inflation and recycled rows keep theirs; this works because
        // listMode and theme are set once in the constructor.
        if (convertView == null) {
            if(listMode==0 && theme==0) {
                convertView = inflater.inflate(R.layout.view_radio_row, null);
            } else if(listMode==0 && theme==1) {
                convertView = inflater.inflate(R.layout.view_radio_row_white, null);
            } else if(listMode==1 && theme==0) {
                convertView = inflater.inflate(R.layout.view_radio_row_list, null);
            } else {
                convertView = inflater.inflate(R.layout.view_radio_row_list_white, null);
            }

            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_row);
            holder.logoView = (ImageViewSquare) convertView.findViewById(R.id.img_logo);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.categoryView = (TextView) convertView.findViewById(R.id.txt_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Station station = stations.get(position);
        // Read on every bind, so the highlight follows the active station as soon as the list is
        // redrawn.
        String activeName = AppUtils.getString(MyApplication.getAppContext(), "station_name");
        String activeStreamUrl = AppUtils.getString(MyApplication.getAppContext(), "station_url");

        if (station.name.equals(activeName) && station.streamUrl.equals(activeStreamUrl)) {
            // Only mode 1 with theme 0 has its own green list drawable; every other combination
            // uses btn_green.
            if(listMode==1 && theme==0) {
                holder.layout.setBackgroundResource(R.drawable.btn_green_list);
            } else {
                holder.layout.setBackgroundResource(R.drawable.btn_green);
            }
        } else {

            if(listMode==0 && theme==0) {
                holder.layout.setBackgroundResource(R.drawable.btn_black);
            } else if(listMode==0 && theme==1) {
                holder.layout.setBackgroundResource(R.drawable.btn_white);
            } else if(listMode==1 && theme==0) {
                holder.layout.setBackgroundResource(R.drawable.btn_black_list);
            } else {
                // Mode 1 with theme 1 falls through to here and gets btn_white, like mode 0 with
                // theme 1.
                holder.layout.setBackgroundResource(R.drawable.btn_white);
            }
        }

        if(listMode == 0) {
            holder.nameView.setText(station.name);
            // The name stays visible and the logo hidden until the load succeeds, so a slow or
            // failed load still leaves the station identifiable.
            if (!station.logoUrl.trim().equals("")) {
                holder.logoView.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);

                // The callback needs a final reference to the holder to swap visibility once
                // Picasso finishes.
                final ViewHolder captured = holder;
                Picasso.with(context).load(station.logoUrl).fit().noFade().into(holder.logoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                captured.logoView.setVisibility(View.VISIBLE);
                                captured.nameView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {
                                captured.logoView.setVisibility(View.INVISIBLE);
                                captured.nameView.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.logoView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.nameView.setText(station.name);
            // Shows the full category, not the shortened form used for the category list.
            holder.categoryView.setText(station.category);
            if (!station.logoUrl.trim().equals("")) {
                holder.logoView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(station.logoUrl).fit().noFade().into(holder.logoView);
            } else {
                holder.logoView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }
}
