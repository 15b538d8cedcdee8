/*
 * Controller for a detail view of one medical center. spawnView builds the view with this object
 * as its controller, and the view then reads the center, its intervals and the order through the
 * Controller methods. On its own the screen has no order data, and a subclass supplies it by
 * overriding those methods.
 */
package ru.belsania.plus.view.screens.addresses;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class AddressDetailScreen extends BasicViewController<AddressDetailScreenView> implements AddressDetailScreenView.Controller {

    private NavigationManager mNavigationManager = NavigationManager.instance();
    private Resources mResources = Resources.instance();

    private MedicalCenter medicalCenter;

    public AddressDetailScreen(MedicalCenter medicalCenter) {
        super();
        this.medicalCenter = medicalCenter;
    }

    @Override
    protected AddressDetailScreenView spawnView() {
        return new AddressDetailScreenView(this);
    }

    @Override
    public MedicalCenter medicalCenter() {
        return medicalCenter;
    }

    /**
     * Returns a new empty list on each call, and order returns null, since this base screen is not
     * tied to an order.
     */
    @Override
    public List<MedicalCenterInterval> intervals() {
        return new ArrayList<>();
    }

    @Override
    public Order order() {
        return null;
    }
}
