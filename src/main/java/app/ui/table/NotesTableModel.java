package app.ui.table;

import app.curve.CoefficientModel;
import app.curve.M3Optimization;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.model.StatusMessage;
import java.util.List;

/**
 * Model tabeli Notatek. Prosty model tabeli
 * tylko do odczytu.
 * 
 */
public final class NotesTableModel extends BaseTableModel
{
    // Aktualna lista statusów
    private List items = null;

    /**
     * Konstruktor. Standardowo nieco przygotowań.
     * 
     */
    public NotesTableModel()
    {
        // Nazwy kolumn
        columnNames = new String[]{
            LasUtils.translate("t30b_TblCol_Notes_Importance"),
            LasUtils.translate("t30b_TblCol_Notes_Interval"),
            LasUtils.translate("t30b_TblCol_Notes_Model"),
            LasUtils.translate("t30b_TblCol_Notes_Message")
        };
    }

    /**
     * Metoda ustawiania listy statusów.
     * 
     * @param list Właściwa lista, prawidłowa lub null (zawsze dojdzie do odświeżenia modelu).
     * @return true jeśli listy się różniły (referencyjne), false jeśli bez zmian.
     */
    public final boolean setItems(List list)
    {
        // Ustawianie danych
        boolean chg = items != list;
        items = list;

        // Sygnalizacja zmiany danych
        fireTableDataChanged();
        return chg;
    }

    /**
     * Metoda, informująca o tym, czy w modelu istnieje status
     * o stopniu nie wyższym niż podany.
     * 
     * @param level Badany rodzaj.
     * @return true jeśli takowy jest, false jeśli brak.
     */
    public final boolean hasItemUpTo(int level)
    {
        // Sprawdzenie
        if (items == null) return false;

        // Sprawdzanie każdego z elementów
        for (Object o : items) if (((StatusMessage) o).severity <= level) return true;
        return false;
    }

    /**
     * Getter elementu o zadanym indeksie.
     * 
     * @param row Żądany wiersz.
     * @return Ten element
     */
    public final StatusMessage getNoteAt(int row)
    {
        // Security
        if (row < 0
                || getRowCount() <= row) return null;

        // Get element
        return (StatusMessage) items.get(row);
    }

    // <editor-fold defaultstate="collapsed" desc=" Table model methods ">
    @Override
    public final Class getColumnClass(int column)
    {
        if (column == 0) return Integer.class;
        if (column == 1) return M3Optimization.class;
        if (column == 2) return CoefficientModel.class;
        if (column == 3) return String.class;
        return String.class;
    }

    @Override
    public final int getRowCount()
    {
        // Return for null
        if (items == null) return 0;

        // Liczba wierszy
        return items.size();
    }

    @Override
    public final boolean isCellEditable(int row, int column)
    {
        // Tabela wyłącznie w trybie read-only
        return false;
    }

    @Override
    public final Object getValueAt(int row, int column)
    {
        try
        {
            // Sprawdzenie
            if (items == null || row < 0 || getRowCount() <= row
                    || column < 0 || getColumnCount() <= column) return null;

            // Status set
            StatusMessage msg = getNoteAt(row);
            if (msg == null) return null;

            // Result according to column index
            if (column == 0) return msg.severity;
            if (column == 1) return msg.origin;
            if (column == 2) return msg.origin == null ? null : msg.origin.getCoefficientModel();
            if (column == 3) return msg.text;
        }
        catch (Exception e)
        {
            AppLog.logException("E?Lp18!'x;0dS^~T+4#dMa'7yrk)-|>r", e);
        }
        return null;
    }
//</editor-fold>
}
