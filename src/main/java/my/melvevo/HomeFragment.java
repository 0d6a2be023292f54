/*
 * Home screen that binds each of the seven buttons in BUTTONS to one shared click handler, which
 * maps the clicked view's id to the matching open method on the hosting MainActivity.
 */
package my.melvevo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

// Главный экран: кнопки разделов
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Each id here must exist in fragment_home, since onCreateView calls setOnClickListener on the
     * found view without a null check.
     */
    private static final int[] BUTTONS = {R.id.find_tours, R.id.hot_tours, R.id.all_operators,
            R.id.tour_day, R.id.telegram, R.id.video, R.id.call};

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        for (int id : BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here, and an id not listed below does nothing.
        MainActivity activity = (MainActivity) requireActivity();
        int id = view.getId();
        if (id == R.id.find_tours) {
            activity.openFindToursView();
        } else if (id == R.id.hot_tours) {
            activity.openHotToursView();
        } else if (id == R.id.all_operators) {
            activity.openFindByAllOperatorsView();
        } else if (id == R.id.tour_day) {
            activity.openTourDayView();
        } else if (id == R.id.telegram) {
            activity.openTelegramView();
        } else if (id == R.id.video) {
            activity.openVideoView();
        } else if (id == R.id.call) {
            activity.openTelView();
        }
    }
}
