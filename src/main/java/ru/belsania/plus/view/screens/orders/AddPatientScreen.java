/*
 * Controller for the add-patient form: it keeps the order and one blank Patient made at
 * construction, and hands both to the view it spawns. patient() returns that same object on every
 * call, so the view's edits add up on it, and familyPatients() returns the order's own list.
 */
package ru.belsania.plus.view.screens.orders;

import java.util.List;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class AddPatientScreen extends BasicViewController<AddPatientScreenView> implements AddPatientScreenView.Controller {

    private Order order;
    private Patient newPatient;

    private NavigationManager mNavigationManager = NavigationManager.instance();
    private Resources mResources = Resources.instance();

    public AddPatientScreen(Order order) {
        this.order = order;
        this.newPatient = new Patient();
    }

    @Override
    protected AddPatientScreenView spawnView() {
        return new AddPatientScreenView(this);
    }

    @Override
    public Order order() {
        return order;
    }

    @Override
    public List<Patient> familyPatients() {
        return order.familyPatients;
    }

    @Override
    public Patient patient() {
        return newPatient;
    }

}
