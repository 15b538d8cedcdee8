package ru.belsania.plus.view.screens.tests;

/**
 * Declares no constructor, so Java uses the no-argument base constructor and the screen starts in
 * search mode.
 */
public class TestsSearchScreen extends TestsBaseScreen implements TestsScreenView.Controller {


}
