/*
 * Plain data holder for an abonement with an id, title and price.
 */
package ru.belsania.plus.domain;

public class Abonement {
    public int id;
    public String title;
    public float price;

}
