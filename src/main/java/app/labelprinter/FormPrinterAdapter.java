package app.labelprinter;

import android.graphics.Canvas;

import label.render.PlistParser;
import label.render.TapeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * ラベル印刷のためのアダプタクラス.<br>
 */
public class FormPrinterAdapter extends PrinterAdapter {
    private ResourceProvider formSource;
    /**
     * -1 means no page is loaded. reset restores it, and load sets it to the loaded page.
     */
    private int currentPage = -1;

    private boolean datacomFlg;
    private int modelNumber;

    private TapeLayout layout;

    /**
     * These values and datacomFlg and modelNumber are copied into the layout parameters only in
     * load. Their setters must be called before load, and later changes take effect only on the
     * next load.
     */
    private int resolution;
    private int tapeWidth;
    private int tapeKind;


    /**
     * コンストラクタ.<br>
     *
     * @param formSource ResourceProvider
     */
    public FormPrinterAdapter(ResourceProvider formSource) {
        this.formSource = formSource;
        layout = null;
    }

    /**
     * 現在のページをリセットします.<br>
     */
    @Override
    public void reset() {
        if (formSource != null) {
            formSource.startOfPrint();
        }
        currentPage = -1;
    }

    /**
     * フォームデータを読み込み、指定したページのレイアウトを作成します.<br>
     */
    @Override
    public void load(int page) {
        if (formSource == null) return;

        // startPage is called before every parse, even when the parse then fails.
        formSource.startPage();
        Object data = PlistParser.parse(formSource.getFormDataForPage(page), false);
        // On a parse failure or a root that is not a Map, the previous layout and currentPage are
        // kept, so draw still renders the last layout that loaded.
        if (data == null) {
            PrintLog.logInfo("Print SDK error!", "InputStream of the form data is incorrect.");
            return;
        }
        if (data instanceof Map<?, ?> == false) {
            PrintLog.logInfo("Print SDK error!", "the root object of the form data is not \"Map\".");
            return;
        }
        @SuppressWarnings("unchecked") final Map<String, Object> frm = (Map<String, Object>) data;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ObjectParameterResolution", resolution);
        params.put("ObjectParameterTapeWidth", tapeWidth);
        params.put("ObjectParameterTapeKind", tapeKind);
        params.put("ObjectParameterModelNumber", modelNumber);
        params.put("ObjectParameterDatacomFlg", datacomFlg);

        layout = new TapeLayout(frm, params, formSource);
        currentPage = page;
        layout.setPage(page);
    }

    /**
     * 指定されたページ模様を Canvas に描画する.
     *
     * @param canvas Canvas
     * @param page   番号
     */
    @Override
    public void draw(Canvas canvas, int page) {
        if (layout == null) return;

        // setPage is repeated only when the page changes, which saves work on consecutive draws
        // of the same page.
        if (page != currentPage) {
            layout.setPage(page);
            currentPage = page;
        }
        layout.drawBorder(canvas);
    }

    @Override
    public void endPage() {
        if (formSource != null) {
            formSource.endPage();
        }
    }

    /**
     * レイアウトを破棄します.<br>
     */
    @Override
    public void release() {
        // Dropping the layout makes draw do nothing and the size getters return 0 until the next
        // load.
        if (formSource != null) {
            formSource.endOfPrint();
        }
        layout = null;
    }

    /**
     * ページ模様の幅を取得します.<br>
     *
     * @param page 番号
     * @return 幅
     */
    @Override
    public int getWidth(int page) {
        // Returns 0 before load or after release. Otherwise setPage(page) is applied first, and
        // the int cast drops the fraction, so 99.8 becomes 99.
        int c = 0;
        if (layout != null) {
            layout.setPage(page);
            currentPage = page;
            c = (int) layout.getTapeBounds().width();
        }
        return c;
    }

    /**
     * ページ模様の長さを取得します.<br>
     *
     * @param page 番号
     * @return 長さ
     */
    @Override
    public int getLength(int page) {
        int c = 0;
        if (layout != null) {
            layout.setPage(page);
            currentPage = page;
            c = (int) layout.getMargin();
        }
        return c;
    }

    /**
     * ページ模様の高さを取得します.<br>
     *
     * @param page 番号
     * @return 高さ
     */
    @Override
    public int getHeight(int page) {
        int c = 0;
        if (layout != null) {
            layout.setPage(page);
            currentPage = page;
            c = (int) layout.getTapeBounds().height();
        }
        return c;
    }

    /**
     * ページ枚数を取得します. formSource が無い場合は 0.<br>
     *
     * @return ページ枚数
     */
    @Override
    public int getPageCount() {
        return formSource != null ? formSource.getNumberOfPages() : 0;
    }

    public int getTapeWidth() {
        return tapeWidth;
    }

    /**
     * setDatacomFlg
     *
     * @param datacomFlg datacomFlg
     */
    public void setDatacomFlg(boolean datacomFlg) {
        this.datacomFlg = datacomFlg;
    }

    /**
     * setModelNumber
     *
     * @param modelNumber modelNumber
     */
    public void setModelNumber(int modelNumber) {
        this.modelNumber = modelNumber;
    }

    /**
     * setResolution
     *
     * @param resolution resolution
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * setTapeKind
     *
     * @param tapeKind tapeKind
     */
    public void setTapeKind(int tapeKind) {
        this.tapeKind = tapeKind;
    }

    /**
     * setTapeWidth
     *
     * @param tapeWidth tapeWidth
     */
    public void setTapeWidth(int tapeWidth) {
        this.tapeWidth = tapeWidth;
    }
}
