/*
 * Exercises the in-memory frame types: a frame built from a row-major array, a detached copy of a
 * Swing table model, a live view over a table model that writes through and fires events, a
 * one-column view over a ColumnModel, and HeadDataFrame printing. The model() fixture gives three
 * rows of name and n. The list() helper drains any Iterable so key sequences can be compared with
 * List.of.
 */
package com.daltevex.molap.dataframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltevex.data.column.ColumnModel;
import com.daltevex.molap.dataframe.java.CPDataFrameFactory;
import com.daltevex.molap.dataframe.java.ColumnModelDataFrame;
import com.daltevex.molap.dataframe.java.JavaDataFrameFactory;
import com.daltevex.molap.dataframe.java.TableModelDataFrame;
import com.daltevex.molap.series.Series;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class FramesTest {

    /**
     * Builds a fresh model on every call, so tests that mutate it never affect each other.
     */
    static DefaultTableModel model() {
        return new DefaultTableModel(new Object[][]{{"a", 1}, {"b", 2}, {"c", 3}}, new Object[]{"name", "n"});
    }

    @Test
    void rowMajorArrayAndTableModelCopy() {
        DataFrame<Integer, String, Object> frame = CPDataFrameFactory.fromRowMajorArray(
                new String[]{"name", "n"}, new Class[]{String.class, Integer.class}, new Object[][]{{"a", 1}, {"b", null}});
        // Row keys are the integer positions 0 and 1, and column keys are the given names in their
        // given order.
        assertEquals(List.of(0, 1), list(frame.rows()));
        assertEquals(List.of("name", "n"), list(frame.columns()));
        assertEquals(Integer.class, frame.getColumnClass("n"));
        assertEquals("b", frame.getValueAt(1, "name"));
        assertNull(frame.getValueAt(1, "n"));
        // Unknown row or column keys give -1 rather than throwing.
        assertEquals(-1, frame.getRowAddress(2));
        assertEquals(-1, frame.getColumnAddress("x"));

        DefaultTableModel model = model();
        // fromTableModel copies the data. The later edit and the added row on the model must not
        // show in copy, which keeps 3 rows and the old value, and copy itself stays writable.
        MutableDataFrame<Integer, String, Object> copy = JavaDataFrameFactory.fromTableModel(model);
        model.setValueAt("changed", 0, 0);
        model.addRow(new Object[]{"d", 4});
        assertEquals(3, copy.getRowCount());
        assertEquals("a", copy.getValueAt(0, "name"));
        copy.setValueAt(0, "n", 9);
        assertEquals(9, copy.getValueAt(0, "n"));
    }

    @Test
    void tableModelViewWritesThroughAndFollowsChanges() {
        DefaultTableModel model = model();
        TableModelDataFrame frame = new TableModelDataFrame(model);
        List<DataFrameEvent> events = new ArrayList<>();
        // Every DataFrameEvent the view fires is collected for the checks at the end.
        frame.addDataFrameListener(events::add);

        assertEquals(2, frame.getValueAt(1, "n"));
        assertEquals(3, frame.getRowCount());
        // Writes go through to the model: row 2 of the name column is model cell (2, 0).
        frame.setValueAt(2, "name", "z");
        assertEquals("z", model.getValueAt(2, 0));

        // A row added to the model is seen at once as a fourth key and address; two events in
        // total are expected, the last one flagged as a structure change.
        model.addRow(new Object[]{"d", 4});
        assertEquals(List.of(0, 1, 2, 3), list(frame.rows()));
        assertEquals(4, frame.getRowCount());
        assertEquals(3, frame.getRowAddress(3));
        assertTrue(events.get(events.size() - 1).isStructureChanged());
        assertEquals(2, events.size());
    }

    @Test
    void columnModelView() {
        // A computed column of 3 rows where row r gives r * 1.5, so row 1 is 1.5 and row 2 is 3.0.
        ColumnModel column = new ColumnModel() {
            public Class getMembership() {
                return Double.class;
            }

            public Object getObject(int row) {
                return row * 1.5;
            }

            public int getRowCount() {
                return 3;
            }
        };
        ColumnModelDataFrame frame = new ColumnModelDataFrame("x", column);
        assertEquals(List.of("x"), list(frame.columns()));
        assertEquals(Double.class, frame.getColumnClass("x"));
        assertEquals(3.0, frame.getValueAt(2, "x"));
        // getColumn returns a Series over the same rows, keyed by the integer row positions.
        Series<Integer, Object> series = frame.getColumn("x");
        assertEquals(3, series.size());
        assertEquals(1.5, series.get(series.getKey(1)));
        assertEquals(List.of(0, 1, 2), list(series.keys()));
    }

    @Test
    void headPrintsNamesAndFirstRows() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to capture print(); the finally restores it even if
        // printing fails.
        System.setOut(new PrintStream(bytes, true));
        try {
            // A limit of 2 prints the header and two rows; a limit of 5 over three rows prints all
            // three.
            new HeadDataFrame<>(new TableModelDataFrame(model()), 2).print();
            new HeadDataFrame<>(new TableModelDataFrame(model()), 5).print();
        } finally {
            System.setOut(out);
        }
        String all = "name\tn\na\t1\nb\t2\nc\t3\n";
        // The expected text is written with \n and converted to the platform line separator, which
        // the printed output uses to end its lines.
        assertEquals(("name\tn\na\t1\nb\t2\n" + all).replace("\n", System.lineSeparator()), bytes.toString());
    }

    static <T> List<T> list(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }
}
