package app.labelprinter;

import android.graphics.Canvas;

/**
 * 印刷のためのアダプタ基底クラス.<br>
 * 各メソッドはサブクラスでオーバーライドして下さい.<br>
 */

public class PrinterAdapter {
    /**
     * ページ数を取得する. サブクラスでオーバーライドして下さい.<br>
     *
     * @return ページ数
     */
    public int getPageCount() {
        // throw null raises a NullPointerException, so every method of this base class fails
        // unless a subclass overrides it. None of them has a usable default.
        throw null;
    }

    /**
     * ページ模様の幅を取得する. サブクラスでオーバーライドして下さい.<br>
     *
     * @param page ページ番号
     * @return 幅
     */
    public int getWidth(int page) {
        throw null;
    }

    /**
     * ページ模様の長さを取得する. サブクラスでオーバーライドして下さい.<br>
     *
     * @param page ページ番号
     * @return 長さ
     */
    public int getLength(int page) {
        throw null;
    }

    /**
     * ページ模様の高さを取得する. サブクラスでオーバーライドして下さい.<br>
     *
     * @param page ページ番号
     * @return 高さ
     */
    public int getHeight(int page) {
        throw null;
    }

    /**
     * サブクラスでオーバーライドして下さい.<br>
     */
    public void release() {
        // release and reset also throw here, so a subclass must override them even when it has
        // nothing to free.
        throw null;
    }

    /**
     * 指定されたページ模様を Canvas に描画する. サブクラスでオーバーライドして下さい.<br>
     *
     * @param canvas Canvas
     * @param page   ページ番号
     */
    public void draw(Canvas canvas, int page) {
        throw null;
    }

    /**
     * サブクラスでオーバーライドして下さい.<br>
     */
    public void reset() {
        throw null;
    }

    /**
     * サブクラスでオーバーライドして下さい.<br>
     */
    public void endPage() {
        throw null;
    }

    /**
     * 指定されたページを読み込む. サブクラスでオーバーライドして下さい.<br>
     */
    public void load(int page) {
        throw null;
    }
}
