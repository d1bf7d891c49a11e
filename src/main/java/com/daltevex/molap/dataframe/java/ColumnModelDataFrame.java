/*
 * Presents a single ColumnModel as a read-only data frame with one column, whose rows are keyed by
 * the integers 0 to rowCount-1. Values are read from the model on each call rather than copied,
 * and writes are ignored. The row and column indexes are built on first use and then cached.
 * Because getRowCount reads the model live while the row index keeps the count from its first
 * build, the two can differ if the model grows or shrinks. ColumnSeries gives a view of the column
 * by calling back into the frame's own methods.
 */
package com.daltevex.molap.dataframe.java;

import com.daltevex.data.column.ColumnModel;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.MutableDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

/**
 * Non-actualized, read-only DataFrame that access column values from a ColumnModel
 */
public class ColumnModelDataFrame extends AbstractDataFrame<Integer, String, Object>
    implements MutableDataFrame<Integer, String, Object>{

  private final String columnName;
  private final ColumnModel columnModel;
  private UniqueIndex<Integer> rowIndex = null;
  private UniqueIndex<String> columnIndex = null;

  public ColumnModelDataFrame(String columnName, ColumnModel columnModel) {
    this.columnName = columnName;
    this.columnModel = columnModel;
  }

  @Override
  public Class getRowClass(Integer rowKey) {
    return Object.class;
  }

  @Override
  public Class getColumnClass(String columnKey) {
    // The column key is not checked, so any key reports the model's membership class.
    return columnModel.getMembership();
  }

  @Override
  public Object getValueAt(Integer rowKey, String columnKey) {
    // The column key is ignored and the row key is passed straight to the model, so every column
    // name returns the same value for a row.
    return columnModel.getObject(rowKey);
  }

  @Override
  public void setValueAt(Integer rowKey, String columnKey, Object value) {
    // Read Only Dataframe
  }

  @Override
  public Series<String, ?> getRow(Integer rowKey) {
    return null;
  }

  @Override
  public Series<Integer, Object> getColumn(String columnKey) {
    return new ColumnSeries(columnKey);
  }

  @Override
  public Iterable<Integer> rows() {
    return getRowIndex().keys();
  }

  @Override
  public Iterable<String> columns() {
    return getColumnIndex().keys();
  }

  @Override
  public Integer getRowKey(int rowAddress) {
    return getRowIndex().getKey(rowAddress);
  }

  @Override
  public String getColumnKey(int columnAddress) {
    return getColumnIndex().getKey(columnAddress);
  }

  @Override
  public int getRowAddress(Integer rowKey) {
    return getRowIndex().getAddress(rowKey);
  }

  @Override
  public int getColumnAddress(String columnKey) {
    return getColumnIndex().getAddress(columnKey);
  }

  @Override
  public int getRowCount() {
    return columnModel.getRowCount();
  }

  @Override
  public int getColumnCount() {
    // The column index holds only the constructor's name, so this is always 1.
    return getColumnIndex().getSize();
  }

  @Override
  public MutableDataFrame<MultiKey, String, Object> reindexRowsUsingColumns(String... rows) {
    return null;
  }

  @Override
  public DataFrame join(Series series, String[] columns) {
    return null;
  }


  public UniqueIndex<Integer> getRowIndex() {
    if (rowIndex == null) {
      // Inclusive range built from the row count at first use. For example, 5 rows gives keys 0 to
      // 4.
      rowIndex = new IntegerRangeUniqueIndex(0, columnModel.getRowCount() - 1);
    }
    return rowIndex;
  }

  public UniqueIndex<String> getColumnIndex() {
    if (columnIndex == null) {
      // The sole column key is the name given to the constructor.
      columnIndex = new DefaultUniqueIndex(new String[]{columnName});
    }
    return columnIndex;
  }

  /**
   * Every lookup delegates to the enclosing frame, so keys, addresses and size match the frame's
   * rows.
   */
  private class ColumnSeries extends AbstractSeries<Integer, Object> {
    private final String column;

    private ColumnSeries(String columnKey) {
      // Checked only when assertions are enabled at runtime.
      assert columnKey != null;
      this.column = columnKey;
    }

    public Object getName() {
      return column;
    }

    public Class getType() {
      return getColumnClass(column);
    }

    @Override
    public Object get(Integer index) {
      // Passes the stored column name to getValueAt, which ignores it anyway.
      return getValueAt(index, column);
    }

    @Override
    public Integer getKey(int address) {
      return getRowKey(address);
    }

    public int size() {
      return getRowCount();
    }

    public <L> Series<L, Object> reindex(L... rowKeys) {
      return null;
    }

    @Override
    public int getAddress(Integer key) {
      return getRowAddress(key);
    }

    public Iterable<Integer> keys() {
      return rows();
    }

    public Series<Integer, Object> head(int count) {
      return null;
    }

    public Series<Integer, Object> tail(int count) {
      return null;
    }
  }
}
