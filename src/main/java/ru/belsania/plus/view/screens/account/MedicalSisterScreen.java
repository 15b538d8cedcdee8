/*
 * Controller for the medical-sister screen. It keeps the DataForMedic it is given and builds the
 * list of container image URLs once, in the constructor. It then hands both to the
 * MedicalSisterScreenView created by spawnView through the view's Controller interface.
 */
package ru.belsania.plus.view.screens.account;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.domain.DataForMedic;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class MedicalSisterScreen extends BasicViewController<MedicalSisterScreenView> implements MedicalSisterScreenView.Controller {

    private NavigationManager mNavigationManager = NavigationManager.instance();
    private Resources mResources = Resources.instance();

    private DataForMedic dataForMedic;
    private List<String> urls;

    /**
     * One URL is collected per container, in container order, so gallery position i shows
     * container i. An empty container list gives an empty gallery.
     */
    public MedicalSisterScreen(DataForMedic dataForMedic) {

        this.dataForMedic = dataForMedic;
        this.urls = new ArrayList<String>();

        for(DataForMedic.ContainerForMedic container : this.dataForMedic.containers)
            urls.add(container.url);

    }



    @Override
    protected MedicalSisterScreenView spawnView() {
        return new MedicalSisterScreenView(this);
    }

    @Override
    public DataForMedic dataForMedic() {
        return dataForMedic;
    }

    /**
     * Returns the same list instance on every call. The view's image adapter and this controller
     * therefore read one shared list.
     */
    @Override
    public List<String> urls() {
        return urls;
    }


}
