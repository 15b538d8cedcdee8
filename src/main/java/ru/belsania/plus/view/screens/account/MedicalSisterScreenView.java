/*
 * Shows an order's data for the medical sister. The header is filled from a string template with
 * the last name and order number, and the temporary code is shown below it. Container images are
 * paged through a Gallery whose ImageAdapter loads each URL with Universal Image Loader. Each
 * selection change updates a "position of total" label. All data comes read-only from the
 * Controller.
 */
package ru.belsania.plus.view.screens.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.DataForMedic;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class MedicalSisterScreenView implements AppView, AdapterView.OnItemSelectedListener {

    public static interface Controller {
        public DataForMedic dataForMedic();
        public List<String> urls();
    }

    /**
     * Backed by the controller's URL list, so an adapter position is the list index.
     */
    private class ImageAdapter extends BaseAdapter {

        private List<String> urls;

        public ImageAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public String getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; nothing in this screen reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;

            // A recycled convertView is reused as is. Only a newly created ImageView gets the
            // layout params, where MATCH_PARENT both ways makes it fill the gallery cell.
            if (view == null) {
                view = new ImageView(mResources.activity());
                view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            String url = getItem(position);
            // Loading is asynchronous and uses the options field. Because resetViewBeforeLoading
            // is set, a recycled view is cleared before the new image arrives, so the previous
            // container's picture does not stay visible.
            ImageLoader.getInstance().displayImage(url, view, options);

            return view;
        }

    }

    private Resources mResources = Resources.instance();

    private Controller mController;

    private View mView;

    private TextView textViewContainerTitle;
    private TextView textViewPatientCode;
    private TextView textViewPaging;
    private Gallery gallery;

    private DisplayImageOptions options;


    public MedicalSisterScreenView(Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_medical_sister);
        new LogoBar(mView, R.id.top_bar_frame)
                .withLogo(R.string.medical_sister_title);
        new NavigationBar(mView, R.id.bottom_bar_frame);

        textViewContainerTitle = (TextView)mView.findViewById(R.id.medical_sister_container_title);
        textViewPatientCode = (TextView) mView.findViewById(R.id.medical_sister_temporary_code);

        textViewContainerTitle.setText(mResources.string(R.string.medical_sister_container_title_template,
                mController.dataForMedic().lastName, mController.dataForMedic().orderNum
                ));
        // String.valueOf turns the code into text whatever its type, so setText receives a string
        // rather than a number.
        textViewPatientCode.setText(String.valueOf(mController.dataForMedic().temporaryCode));

        textViewPaging = (TextView) mView.findViewById(R.id.medical_sister_container_paging);
        gallery = (Gallery) mView.findViewById(R.id.medical_sister_gallery);
        gallery.setAdapter(new ImageAdapter(mController.urls()));
        gallery.setOnItemSelectedListener(this);
        // Starts the gallery on the first image. The paging label is written by onItemSelected,
        // not here.
        gallery.setSelection(0);

        // Each image load waits 1000 ms before starting and is cached both in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(1000)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

    }

    @Override
    public View view() {
        return mView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position is zero-based, so +1 makes the first image read as 1. For example, the third of
        // five containers shows 3 and 5. The total uses containers.size(), which matches the
        // adapter count because the URL list holds one entry per container.
        textViewPaging.setText(mResources.string(R.string.medical_sister_gallery_paging_template,
                (position+1), mController.dataForMedic().containers.size()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {  }

}
