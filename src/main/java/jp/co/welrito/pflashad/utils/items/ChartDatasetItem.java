/*
 * Adds to ResultCodeItem a single ChartDataset list, stored and returned as the same reference and
 * null until setDataset runs.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

import jp.co.welrito.pflashad.utils.chart.ChartDataset;

public class ChartDatasetItem extends ResultCodeItem {

    private ArrayList<ChartDataset> dataSet;

    public ArrayList<ChartDataset> getDataSet() {
        return dataSet;
    }

    public void setDataset(ArrayList<ChartDataset> dataSet) {
        this.dataSet = dataSet;
    }
}
