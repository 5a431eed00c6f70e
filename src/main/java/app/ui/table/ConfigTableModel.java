package app.ui.table;

import app.coordinator.InfoCoordinator;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.M3Optimization;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Model tabeli konfiguracji modułów optymalizacji. Pozwala określić
 * użycie kluczy specjalnych z poziomu tabeli.
 *
 */
public final class ConfigTableModel extends BaseTableModel implements ModulusKeys, PairCallback
{
    // Pola kluczy specjalnych
    private String primaryKey = null;   // klucz podstawowy (zwykle Rhob)
    private String secondaryKey = null; // klucz aternatywny (zwykle DT)

    // Lista modułów optymalizacji (null przed wczytaniem układu optymalizacji)
    private List items = null;

    // Cache flag dla danych modele
    // Poniższe flagi dla króch interesował sie model:
    //  - użycie pierwszego kluczy specjalnego (Rhob),
    //  - użycie drugiego klucza specjalnego.
    private Map flagCache = null;

    /**
     * Konstruktor. Standardowo nieco przygotowań i rejestracji.
     * 
     */
    public ConfigTableModel()
    {
        // Pola pierwszego i drugiego klucza
        primaryKey = "RHOB";
        secondaryKey = "DT";

        // Nazwy kolumn, powiązane ze specjalnymi kluczami (kolumny 2 i 3)
        columnNames = new String[]{
            LasUtils.translate("t231_TblCol_UseStatic_Optim"),
            LasUtils.translate("t231_TblCol_UseStatic_Model"),
            primaryKey, secondaryKey};

        // Pozostałe wymagane obiekty
        flagCache = new ConcurrentHashMap();

        // Rejestracje w koordynatorze
        InfoCoordinator.register("107_Loaded_Configurations", this);
        // These topic strings must match the ones compared in accept, or the event is ignored.
        InfoCoordinator.register("108_Loaded_Coefficient_Models", this);
        InfoCoordinator.register("110_Loaded_Optimization_Layout", this);
        InfoCoordinator.register("308_Data_Configurations", this);
        InfoCoordinator.register("309_Data_Coefficient_Models", this);
        InfoCoordinator.register("311_Data_Optimization_Layout", this);
        InfoCoordinator.register("999_Project_Ready", this);
    }

    /**
     * Ustawienie kluczy dla tabeli.
     * 
     * @param first Klucz primarny (przycinany i zamieniany na wielkie litery).
     * @param second Klucz secondarny (przycinany i zamieniany na wielkie litery).
     */
    public final void setKeys(String first, String second)
    {
        // Najpierw zbadanie, czy aby pole raczej nie ma takiej samej wartości
        // W razie potrzeby ustawienie, ustawienie.
        String fK = MathUtil.trimmed(first).toUpperCase();
        String sK = MathUtil.trimmed(second).toUpperCase();
        // The change is detected before assignment. Names are updated anyway, but the cache is
        // cleared and the structure refired only when a key actually differs.
        boolean chg = !Objects.equals(fK, primaryKey) || !Objects.equals(sK, secondaryKey);

        // Przypisanie wartości
        primaryKey = fK;
        secondaryKey = sK;

        // Nazwy kolumn, powiązane ze specjalnymi kluczami (kolumny 2 i 3)
        columnNames[2] = primaryKey;
        columnNames[3] = secondaryKey;

        // Ewentualne powiadomienie tabeli
        if (chg)
        {
            // Cached flags were computed against the old keys, so they are dropped before the
            // table is rebuilt.
            flagCache.clear();
            fireTableStructureChanged();
        }
    }

    /**
     * Metoda pomocnicza. Ustawia odpowiednie flagi dla modelu. Flagi te dotyczą
     * krzywych z pierwszego i drugiego klucza specjalnego. Wyolbrzymiając, dla modelu
     * x stojącego naprzeciw Rhob flaga dla Rhob będzie zapalona. To samo dotyczy
     * pozostałych modeli, flaga wspierania drugielgo klucza przez model.
     * 
     * @param index Pożądana zasada. Jeśli wskazana jest 0, flaga dla primary będzie
     * obliczana i przechowywana, w razie =1 będzie to to samo dla secondary.
     * @param coeff Model współczynników. Jeśli null, to zwykle od razu zwracane false.
     * @return true jeśli wybarna flaga dla tego modelu ma być ustawiona, false jeśli ma być zgaszona.
     */
    private boolean isFlagSet(int index, CoefficientModel coeff)
    {
        // Wymagane założenia
        if (index < 0 || 1 < index || coeff == null) return false;

        // Definicje zmiennych
        boolean[] data = null;
        int count = 0, n;
        String name;
        CommonCurve crv;

        // Identyfikacja wpisu cache
        if ((data = (boolean[]) flagCache.get(coeff)) == null)
        {
            // Tworzenie i wciskanie do cache pustych danych flag (obie zgaszone) 
            data = new boolean[]{false, false};
            // The entry is cached before the scan, so later calls reuse it until the cache is
            // cleared by a key change or a reload event.
            flagCache.put(coeff, data);

            // Sprawdzanie wpisów konfiguracji
            count = coeff.getRowCount();
            for (n = 0; n < count; n++)
            {
                // Only rows with relation 0 that are solvable count, and names the project does
                // not know as common curves are skipped.
                if (coeff.getRowRelation(n) == 0 && coeff.isRowSolvable(n))
                {
                    name = coeff.getRowCurveName(n);
                    if ((crv = Project.getInstance().getCommonCurve(name, false)) != null)
                    {
                        // Primary special key ?
                        if (name.equalsIgnoreCase(primaryKey) || crv.attachTo(primaryKey))
                            data[0] = true; // Tak - zaznaczenie

                        // Secondary special key ?
                        else if (name.equalsIgnoreCase(secondaryKey) || crv.attachTo(secondaryKey))
                            data[1] = true; // Tak - zaznaczenie
                    }
                }
                // Both flags are set, so the remaining rows cannot change the result.
                if (data[0] && data[1]) break;
            }

            // Koniec dla flag
        }

        // Actual info
        return data[index];
    }

    // <editor-fold defaultstate="collapsed" desc=" Register and info processing ">
    @Override
    public final void accept(Object source, Object object)
    {
        try
        {
            // Configurations - for model
            if ("107_Loaded_Configurations".equals(source) || "308_Data_Configurations".equals(source))
            {
                // setKeys refires the structure only if the special curve names changed.
                setKeys(Project.getInstance().getSpecialCurves().bulkDensity, Project.getInstance().getSpecialCurves().sonic);
                return;
            }

            // Coefficient model
            if ("108_Loaded_Coefficient_Models".equals(source) || "309_Data_Coefficient_Models".equals(source))
            {
                // Flags depend on the coefficient model rows, so a reload makes every cached entry
                // stale.
                flagCache.clear();
                fireTableDataChanged();
                return;
            }

            // Optimization modules
            if ("110_Loaded_Optimization_Layout".equals(source) || "311_Data_Optimization_Layout".equals(source))
            {
                // Replacing the list changes the row count, so a full data change is fired rather
                // than row events.
                items = Project.getInstance().getLayout().getOptimizations();
                fireTableDataChanged();
                return;
            }

            // Całość projektu
            if ("999_Project_Ready".equals(source))
            {
                // The cache is cleared here without a table event; flags are recomputed on the
                // next read.
                flagCache.clear();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Table model methods "
    @Override
    public final int getColumnCount()
    {
        // This gives 2 to 4 columns; each empty special key removes one Boolean column.
        return 2
                + (MathUtil.isNotEmpty(primaryKey) ? 1 : 0)
                + (MathUtil.isNotEmpty(secondaryKey) ? 1 : 0);
    }

    @Override
    public final String getColumnName(int column)
    {
        // Security check
        int count = getColumnCount();
        // With 3 columns, column 2 shows whichever key is non-empty.
        if (column < 0 || count <= column) return null;

        // Gathering names
        if (column < 2) return super.getColumnName(column);
        else if (count == 4)
        {
            if (column == 2) return primaryKey;
            else return secondaryKey;
        }
        else
        {
            // Count = 3
            if (MathUtil.isNotEmpty(primaryKey)) return primaryKey;
            return secondaryKey;
        }
    }

    @Override
    public final Class getColumnClass(int column)
    {
        if (column == 0) return M3Optimization.class;
        if (column == 1) return CoefficientModel.class;
        return Boolean.class;
    }

    @Override
    public final int getRowCount()
    {
        // Return for null
        if (items == null) return 0;

        // Liczba wierszy
        return items.size();
    }

    /**
     * A cell is editable only in columns 2 and 3, while the table is enabled, and when the row's
     * coefficient model has the flag for that column's key.
     */
    @Override
    public final boolean isCellEditable(int row, int column)
    {
        // Edytowalne są tylko kolumny 2 i 3, o ile model współczynników
        // korzysta z danego klucza specjalnego
        if (!isEnabled()) return false;

        // Skutkuje to poniższym testem
        if (row < 0 || getRowCount() <= row
                || column < 2 || 3 < column)
            return false;

        // Korekta indeksu, gdy brak klucza podstawowego
        int correction = MathUtil.isEmpty(primaryKey) ? 1 : 0;

        // Value for optim list
        M3Optimization mdl = null;
        mdl = items == null ? null : (M3Optimization) items.get(row);
        CoefficientModel coeff = mdl == null ? null : mdl.getCoefficientModel();
        if (coeff == null) return false;

        // Identyfikacja
        return isFlagSet((column - 2) + correction, coeff);
    }

    @Override
    public final Object getValueAt(int row, int column)
    {
        try
        {
            // Sprawdzenie
            if (items == null || row < 0 || getRowCount() <= row
                    || column < 0 || getColumnCount() <= column) return null;

            // Pobranie modułu i jego modelu współczynników
            M3Optimization mdl = null;
            CoefficientModel cm = null;
            mdl = (M3Optimization) items.get(row);
            cm = mdl == null ? null : mdl.getCoefficientModel();
            // Columns 0 and 1 are returned even when the module or its model is null.
            if (column == 0) return mdl;
            if (column == 1) return cm;
            int correction = MathUtil.isEmpty(primaryKey) ? 1 : 0;

            // Requesting normal column
            if (mdl == null || cm == null) return null;

            // Ekstrakcja danych dla tych kolumn 2 i 3
            boolean value = false;
            // Column 2 maps to the secondary flag when the primary key is empty. For example, with
            // no primary key, column 2 gives 2 + 1 = 3 and reads isUseDt.
            if (isFlagSet((column + correction) - 2, cm))
            {
                value = column + correction == 2
                        ? mdl.isUseRhob()
                        : mdl.isUseDt();
            }
            else value = true;

            // Bool returning
            return value ? Boolean.TRUE : Boolean.FALSE;
        }
        catch (Exception e)
        {
            AppLog.logException("LFAz\\|B.88Czdm:Q%\\t+Ma8A0qZn4D' x6:*Ky", e);
        }
        return null;
    }

    @Override
    public final void setValueAt(Object aValue, int row, int column)
    {
        try
        {
            // Sprawdzenie
            M3Optimization mdl = null;
            // Besides range checks, this also rejects rows whose module is null.
            if (items == null || row < 0 || getRowCount() <= row
                    || 2 > column || column > 3
                    || (mdl = (M3Optimization) items.get(row)) == null) return;

            // Ekstrakcja danych boolowskich
            boolean boo = IniFile.toBoolean(aValue);

            // Last condition - use Rhob ?
            int colIdx = column + (MathUtil.isEmpty(primaryKey) ? 1 : 0);
            // Uses the same column mapping as getValueAt, so with an empty primary key, column 2
            // writes the DT flag.
            if (colIdx == 2)
            {
                // Bez zmian - nic do zrobienia
                if (boo == mdl.isUseRhob()) return;

                // Setting flag
                mdl.setUseRhob(boo);

                // Notification
                fireTableCellUpdated(row, column);
                return;
            }

            // Use DT ?
            if (boo != mdl.isUseDt())
            {
                mdl.setUseDt(boo);
                fireTableCellUpdated(row, column);
            }
        }
        catch (Exception e)
        {
            AppLog.logException("LFAz\\|B.88Czdm:Q%\\t+Ma8A0qZT4D' x6:*Ky", e);
        }
    }
//</editor-fold>
}
