package com.daltevex.molap.example;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.HeadDataFrame;
import com.daltevex.molap.dataframe.java.JavaDataFrameFactory;
import com.daltevex.molap.exporter.java.SwingDataFrameExporter;
import com.daltevex.util.file.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * The short example: loads the CSV file named on the command line and writes it out as an .xlsx
 * workbook beside it, or to the file named second.
 */
public class CsvToExcel {

    public static void main(String[] args) throws IOException {
        final File csv = new File(args[0]);
        final File xlsx = new File(args.length > 1 ? args[1] : FileHelper.removeSuffix(csv.getPath()) + ".xlsx");
        final DataFrame<Integer, String, Object> dataFrame = JavaDataFrameFactory.fromCSV(csv.toURI().toURL());
        new HeadDataFrame<>(dataFrame, 5).print();
        SwingDataFrameExporter.exportExcelX(dataFrame, xlsx);
        System.out.println("Wrote " + dataFrame.getRowCount() + " rows to " + xlsx);
    }
}
