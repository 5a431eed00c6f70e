package app.ui.table;

import app.curve.MergedWell;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model tabeli dla uproszczonej listy otworów.
 * Model nie obsługuje niczego poza kolumną analizy
 * i kolumną nazwy otworu. 
 * 
 */
public final class WellsTableModel extends BaseTableModel
{
    // Flaga nastawy selekcji analizy
    private boolean dirty = false;

    // Lista otworów i lista otworów zaznaczonych do analizy
    private List wells = null;
    private List selected = null;

    /**
     * Konstruktor. Ustawianie pól, standardowe przygotowania.
     * 
     * @param well Właściwa lista otworów (null oznacza brak wierszy). 
     */
    public WellsTableModel(List well)
    {
        // Ustawianie
        wells = well;
        selected = Collections.synchronizedList(new ArrayList());
        dirty = false;

        // Ustawianie nazw kolumn
        columnNames = new String[]{
            LasUtils.translate("t30a_TblCol_Wells_Analyze"),
            LasUtils.translate("t30a_TblCol_Wells_Well")
        };
    }

    /**
     * Standardowy getter liczby wybranych otworów
     * 
     * @return Liczba. 0 gdy null
     */
    public final int getSelectedCount()
    {
        // Informacja
        return selected == null ? 0 : selected.size();
    }

    /**
     * Getter listy wybranych otworów
     * 
     * @return Jak wyżej.
     */
    public final List getSelected()
    {
        // Informacja
        return selected;
    }

    /**
     * Metoda kasująca selekcję. Jeśli brakuje jej
     * w ogóle lub jest pusta, to nic nie jest robione.
     * 
     * @return true jeśli coś robiono, false jeśli bez zmian.
     */
    public final boolean clearSelection()
    {
        // Sprawdzenie
        if (selected == null || selected.isEmpty()) return false;

        // Clear
        selected.clear();
        return true;
    }

    /**
     * Getter widoku otworu o podanym indeksie. 
     * Indeks modelowy. if row jest niepoprawny, to
     * wynikiem zawsze null.
     * 
     * @param row Identyfikator wiersza
     * @return Jak wyżej
     */
    public final MergedWell getWellAt(int row)
    {
        // Security
        if (row < 0 || getRowCount() <= row) return null;

        // Extraction
        return (MergedWell) wells.get(row);
    }

    // <editor-fold defaultstate="collapsed" desc=" Implementation of table model ">
    @Override
    public final int getColumnCount()
    {
        return 2;
    }

    @Override
    public final Class getColumnClass(int column)
    {
        // Kolumna 0 boolowska, pozostałe tekstowe
        return column == 0 ? Boolean.class : String.class;
    }

    @Override
    public final int getRowCount()
    {
        // Return for null
        if (wells == null) return 0;

        // Liczba wierszy
        return wells.size();
    }

    @Override
    public final boolean isCellEditable(int row, int column)
    {
        // Obecnie mogą być edytowane tylko dane z kolumny 0
        if (!isEnabled()) return false;

        // Skutkuje to poniższym testem
        return column == 0;
    }

    @Override
    public final Object getValueAt(int row, int column)
    {
        try
        {
            // Sprawdzenie
            if (wells == null || row < 0 || getRowCount() <= row
                    || column < 0 || getColumnCount() <= column) return null;

            // Pobranie otworu dla wiersza
            MergedWell csv = getWellAt(row);
            if (csv == null) return null;

            // Jaka kolumna ?
            switch (column)
            {
                // Kolumna 0 - selected?
                case 0:
                    if (selected.contains(csv)) return Boolean.TRUE;
                    return Boolean.FALSE;

                // Kolumna 1 - nazwa
                case 1:
                    return csv.getDisplayName();
            }
        }
        catch (Exception e)
        {
            AppLog.logException("2,9]}7c8AfyGiKL\"VEPpF|&tV?Sx)kd]z~n0_", e);
        }
        return null;
    }

    @Override
    public final void setValueAt(Object aValue, int row, int column)
    {
        try
        {
            // Sprawdzenie
            if (wells == null || row < 0 || getRowCount() <= row
                    || column != 0) return;

            // Ekstrakcja danych boolowskich
            boolean boo = IniFile.toBoolean(aValue);

            // Ekstrakcja właściwego otworu i stwierdzenie tego, czy ma być dodany/wycięty
            MergedWell well = getWellAt(row);
            boolean has = selected.contains(well);
            if (boo != has)
            {
                // Dodawanie i usuwanie
                if (boo) selected.add(well);
                else selected.remove(well);

                // Notification
                fireTableCellUpdated(row, column);

                // Zmiana
                dirty = true;
            }
        }
        catch (Exception e)
        {
            AppLog.logException("NHUy:S T]#6c&gh>ral-b9B1r[U5E(!y7;+L{", e);
        }
    }
//</editor-fold>
}
