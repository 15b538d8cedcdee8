/*
 * Subclasses the metrics library's content provider, adding no members.
 */
package ru.belsania.plus.metrics;

public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {
}
