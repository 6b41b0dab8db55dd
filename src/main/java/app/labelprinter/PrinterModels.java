/*
 * Holds a fixed registry of printer settings keyed by model name, plus static tables that turn a
 * tape-width index and a resolution into a pixel value. The constructor fills models with one
 * string-to-string map per name; getModelSettings, getStatusLength and getModelNames read that
 * registry. lookupPixelWidth uses only the static arrays, so it needs no instance. Every settings
 * value, numbers included, is stored as text, so readers must parse it, as getStatusLength does.
 */
package app.labelprinter;

import java.util.HashMap;
import java.util.Map;

public class PrinterModels {
	/**
     * pixelTable の各列は resolutions の同じ位置の値に対応します。
     */
    private static final int[] resolutions = {180, 270, 360, 300};
    /**
     * Rows 0, 8 and 9 are all zeros. Those indexes, and any index outside 0 to 12, therefore yield
     * 0 even for a matching resolution.
     */
    private static final int[][] pixelTable = {
        { 0, 0, 0, 0},
        {22, 33, 44, 36},
        {36, 54, 72, 60},
        {54, 81, 108, 90},
        {72, 108, 144, 120},
        {108, 162, 216, 180},
        {128, 192, 288, 238},
        {192, 288, 384, 361},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {297, 446, 595, 496},
        {652, 979, 1305, 1088},
        {339, 509, 679, 566},
    };

    /**
     * 以下の field は各プリンタのモデル固有の値を表します。
     */
    Map<String, Object> models = new HashMap<String, Object>();

    public PrinterModels() {
        // A new map is assigned before each model, so every entry keeps its own settings; reusing
        // one map would leave all entries pointing at the last model's values.
        Map<String, String> settings;

//「LW-1000P」用の設定構成
        settings = new HashMap<String, String>();
        // Each Resolution the constructor stores (180, 360 or 300) is also an entry of
        // resolutions, so once parsed it selects a column in lookupPixelWidth rather than yielding
        // 0.
        settings.put("Resolution", "360");
        settings.put("Status Length", String.valueOf(20));
        // Flags are stored as the strings YES or NO, not as booleans, so readers must compare
        // text.
        settings.put("Halfcut", "YES");
        settings.put("LowSpeed", "YES");
        settings.put("Command Level", "3");
        settings.put("Resume Job", "YES");
        settings.put("Model Number", "1000");
        // The tape kinds are kept as one comma-separated string and are not split here.
        settings.put("Kind of Tape", "2,3,4,5,6,7");
        models.put("LW-1000P", settings);

//「LW-600P」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "180");
        settings.put("Status Length", String.valueOf(8));
        settings.put("Halfcut", "NO");
        settings.put("LowSpeed", "NO");
        settings.put("Command Level", "1");
        settings.put("Resume Job", "NO");
        settings.put("Model Number", "1001");
        settings.put("Kind of Tape", "2,3,4,5,6");
        models.put("LW-600P", settings);

//「OK1000P」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "360");
        settings.put("Status Length", String.valueOf(20));
        settings.put("Halfcut", "YES");
        settings.put("LowSpeed", "YES");
        settings.put("Command Level", "3");
        settings.put("Resume Job", "YES");
        settings.put("Model Number", "1100");
        settings.put("Kind of Tape", "1,2,3,4,5,6,7");
        models.put("OK1000P", settings);

//「OK600P」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "180");
        settings.put("Status Length", String.valueOf(8));
        settings.put("Halfcut", "NO");
        settings.put("LowSpeed", "NO");
        settings.put("Command Level", "1");
        settings.put("Resume Job", "NO");
        settings.put("Model Number", "1101");
        settings.put("Kind of Tape", "1,2,3,4,5,6");
        models.put("OK600P", settings);

//「LW-PX800」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "360");
        settings.put("Status Length", String.valueOf(20));
        settings.put("Halfcut", "YES");
        settings.put("LowSpeed", "YES");
        settings.put("Command Level", "3");
        settings.put("Resume Job", "YES");
        settings.put("Model Number", "1200");
        settings.put("Kind of Tape", "1,2,3,4,5,6,7");
        models.put("LW-PX800", settings);

//「LW-PX400」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "180");
        settings.put("Status Length", String.valueOf(8));
        settings.put("Halfcut", "NO");
        settings.put("LowSpeed", "NO");
        settings.put("Command Level", "1");
        settings.put("Resume Job", "NO");
        settings.put("Model Number", "1201");
        settings.put("Kind of Tape", "1,2,3,4,5,6");
        models.put("LW-PX400", settings);

//「LW-C410」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "180");
        settings.put("Status Length", String.valueOf(8));
        settings.put("Halfcut", "NO");
        settings.put("LowSpeed", "NO");
        settings.put("Command Level", "1");
        settings.put("Resume Job", "NO");
        // 1300 is the model number that lookupPixelWidth handles specially for tape-width index 5.
        settings.put("Model Number", "1300");
        settings.put("Kind of Tape", "1,2,3,4,5");
        models.put("LW-C410", settings);

//「LW-Z710」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "180");
        settings.put("Status Length", String.valueOf(8));
        settings.put("Halfcut", "NO");
        settings.put("LowSpeed", "NO");
        settings.put("Command Level", "1");
        settings.put("Resume Job", "NO");
        settings.put("Model Number", "1400");
        settings.put("Kind of Tape", "1,2,3,4,5,6");
        models.put("LW-Z710", settings);

//「MP100」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "180");
        settings.put("Status Length", String.valueOf(8));
        settings.put("Halfcut", "NO");
        settings.put("LowSpeed", "NO");
        settings.put("Command Level", "1");
        settings.put("Resume Job", "NO");
        settings.put("Model Number", "10000");
        settings.put("Kind of Tape", "1,2,3,4,5,6");
        models.put("MP100", settings);

//「LW-Z5010」用の設定構成
        settings = new HashMap<String, String>();
        // 300 is the last entry of resolutions, so lookupPixelWidth reads the last column for this
        // resolution; for example, row 4 gives 120.
        settings.put("Resolution", "300");
        settings.put("Status Length", String.valueOf(78));
        settings.put("Halfcut", "YES");
        settings.put("LowSpeed", "YES");
        settings.put("Command Level", "4");
        settings.put("Resume Job", "YES");
        settings.put("Model Number", "1501");
        settings.put("Kind of Tape", "1,2,3,4,5,6,7,12");
        models.put("LW-Z5010", settings);

//「LW-Z5000」用の設定構成
        settings = new HashMap<String, String>();
        settings.put("Resolution", "300");
        settings.put("Status Length", String.valueOf(78));
        settings.put("Halfcut", "YES");
        settings.put("LowSpeed", "YES");
        settings.put("Command Level", "4");
        settings.put("Resume Job", "YES");
        settings.put("Model Number", "1500");
        settings.put("Kind of Tape", "1,2,3,4,5,6,7,12");
        models.put("LW-Z5000", settings);
    }

    public String[] getSupportedModels() {
        // A new array is built on each call. Some of its strings carry parentheses and a prefix,
        // so they are not the same strings as the keys in models or getModelNames.
        return new String[]{
            "(EPSON LW-1000P)",
            "LW-600P",
            "(EPSON OK1000P)",
            "OK600P",
            "(EPSON LW-PX800)",
            "LW-PX400",
            "LW-C410",
            "LW-Z710",
            "MP100",
            "(EPSON LW-Z5000)",
            "(EPSON LW-Z5010)",};
    }

    /**
     * 「LW-Z5000」など、指定された名前に対応するモデルの構成を取得します。
     * 
     * @param modelName プリンタの名前。
     * @return 指定した modelName に対するモデル設定のマップ。
     * 一致するものが見つからなかった場合は null。
     */
    public Map<String, String> getModelSettings(String modelName) {
        // The cast is unchecked because models has Object values; the constructor stores only
        // String-to-String maps. The stored map itself is returned, so changes a caller makes to
        // it persist into later lookups. A name that is unknown or differs in case gives null.
        @SuppressWarnings("unchecked")
        Map<String, String> sett = (Map<String, String>) models.get(modelName);
        return sett;
    }

    /**
     * モデルの状態長を整数として取得します。
     * 
     * @param modelName プリンタの名前
     * @return プリンタのステータス長。取得できない場合は 0。
     */
    public int getStatusLength(String modelName) {
        // An unknown name, a missing Status Length entry or text that is not a whole number all
        // end in 0; a stored "78" yields 78.
        Map<String, String> modelSett = getModelSettings(modelName);
        if (modelSett != null) {
            String value = modelSett.get("Status Length");
            if (value != null) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException excp) {}
            }
        }
        return 0;
    }

    /**
     * 既知の全モデルの名前を取得します。
     * 
     * @return サポートするモデル名
     */
    public Map<String, String> getModelNames() {
        // A new map is built on each call. Each key equals its value, and the keys are the same
        // eleven names the constructor registers, so each one works with getModelSettings.
        Map<String, String> map = new HashMap<String, String>();
        map.put("LW-1000P", "LW-1000P");
        map.put("LW-600P", "LW-600P");
        map.put("OK1000P", "OK1000P");
        map.put("OK600P", "OK600P");
        map.put("LW-PX800", "LW-PX800");
        map.put("LW-PX400", "LW-PX400");
        map.put("LW-C410", "LW-C410");
        map.put("LW-Z710", "LW-Z710");
        map.put("MP100", "MP100");
        map.put("LW-Z5010", "LW-Z5010");
        map.put("LW-Z5000", "LW-Z5000");
        return map;
    }

    /**
     * 現在のバージョン番号を取得します。
     * 
     * @return バージョン
     */
    public static final String getVersion() {
        // A fixed literal; it is static, so it can be read without building the registry.
        return "1.6.0";
    }

    /**
     * pixelTable から値を取得します。<br>
     * 
     * @param tapeWidth pixelTable の行インデックス。範囲外の場合は 0 として扱います。
     * @param resolution resolutions のいずれかの値。
     * @param modelNumber モデル番号
     * @return 対応する値。resolution が resolutions に無い場合は 0。
     */
    public static float lookupPixelWidth(int tapeWidth, int resolution, int modelNumber) {
        // This case is checked before the range test and ignores resolution, so it returns 96 even
        // for a resolution not in resolutions.
        if (modelNumber == 1300 && tapeWidth == 5) {
            //LW-C410、ケース5の特殊処理
            return 96.0f;
        } else {
            // Clamping to row 0 makes out-of-range indexes, including negative ones, return 0
            // rather than throw ArrayIndexOutOfBoundsException.
            if (tapeWidth < 0 || pixelTable.length <= tapeWidth) {
                tapeWidth = 0;
            }
            int[] row = pixelTable[tapeWidth];
            int j;

            //指定した値と一致する列を探します。
            for (j = 0; j < resolutions.length; j++) {
                // For example, tapeWidth 4 with resolution 360 stops at j = 2 and returns 144 from
                // row {72, 108, 144, 120}.
                if (resolutions[j] == resolution) {
                    break;
                }
            }
            // j reaches resolutions.length only when no resolution matched.
            if (j == resolutions.length) {
                return 0.0f;
            }
            // The int entry widens to float, so 144 is returned as 144.0f.
            return row[j];
        }

    }
}
