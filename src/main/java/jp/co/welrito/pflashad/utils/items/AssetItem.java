package jp.co.welrito.pflashad.utils.items;

/**
 * Plain value holder: an int resultCode plus fourteen String fields, each with a getter and setter
 * and no other logic. Amounts stay as text, so any parsing, arithmetic or formatting happens
 * outside this class. Each String reads null until its setter runs, and resultCode starts at 0.
 * fixedUnicomLost and fixedShoyogakuFusoku are separate slots from unicomLost and shoyogakuFusoku,
 * so setting one of a pair leaves the other unchanged, even though both shortfall fields name the
 * same bracketed element.
 */
public class AssetItem {

    /*
     * ステータスコード
     */
    private int resultCode;
    /*
     * 預かり証拠金 <AdjustedDepoM>
     */
    private String azukari;
    /*
     * 代用証拠金換算額 <ChangeDepoM>
     */
    private String marginValueOnSubstitute;
    /*
     * 調整区分 <PlJudgeCode>
     */
    private String chojiri;
    /*
     * 預かり証拠金合計 <DepoM>
     */
    private String azukariTotal;
    /*
     * 有効証拠金 <ValidDepoM>
     */
    private String effectiveMargin;
    /*
     * 評価損益 <ProfitAndLoss>
     */
    private String profitAndLoss;
    /*
     * 証拠金合計 <SumDepoM>
     */
    private String marginTotal;
    /*
     * 営業日取引金額 <TradeM>
     */
    private String tradeValue;
    /*
     * ユニコム損（円建） <UniComLoss>
     */
    private String unicomLost;
    /*
     * ※ユニコム損（円建）(for認諾伺い)
     */
    private String fixedUnicomLost;
    /*
     * 本証拠金基準額 <RequiredDepoM>
     */
    private String honShokokinKijungaku;
    /*
     * 証拠金不足額 <DepoMInshortage>
     */
    private String shoyogakuFusoku;
    /*
     * ※証拠金不足額(for認諾伺い) <DepoMInshortage>
     */
    private String fixedShoyogakuFusoku;
    /*
     * （参考）証拠金率
     */
    private String depositMargin;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }

    public String getAzukari() {
        return azukari;
    }

    public void setAzukari(String azukari) {
        this.azukari = azukari;
    }

    public String getMarginValueOnSubstitute() {
        return marginValueOnSubstitute;
    }

    public void setMarginValueOnSubstitute(String marginValueOnSubstitute) {
        this.marginValueOnSubstitute = marginValueOnSubstitute;
    }

    public String getChojiri() {
        return chojiri;
    }

    public void setChojiri(String chojiri) {
        this.chojiri = chojiri;
    }

    public String getAzukariTotal() {
        return azukariTotal;
    }

    public void setAzukariTotal(String azukariTotal) {
        this.azukariTotal = azukariTotal;
    }

    public String getEffectiveMargin() {
        return effectiveMargin;
    }

    public void setEffectiveMargin(String effectiveMargin) {
        this.effectiveMargin = effectiveMargin;
    }

    public String getProfitAndLoss() {
        return profitAndLoss;
    }

    public void setProfitAndLoss(String profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }

    public String getMarginTotal() {
        return marginTotal;
    }

    public void setMarginTotal(String marginTotal) {
        this.marginTotal = marginTotal;
    }

    public String getTradeValue() {
        return tradeValue;
    }

    public void setTradeValue(String tradeValue) {
        this.tradeValue = tradeValue;
    }

    public String getUnicomLost() {
        return unicomLost;
    }

    public void setUnicomLost(String unicomLost) {
        this.unicomLost = unicomLost;
    }

    public String getFixedUnicomLost() {
        return fixedUnicomLost;
    }

    public void setFixedUnicomLost(String fixedUnicomLost) {
        this.fixedUnicomLost = fixedUnicomLost;
    }

    public String getHonShokokinKijungaku() {
        return honShokokinKijungaku;
    }

    public void setHonShokokinKijungaku(String honShokokinKijungaku) {
        this.honShokokinKijungaku = honShokokinKijungaku;
    }

    public String getShoyogakuFusoku() {
        return shoyogakuFusoku;
    }

    public void setShoyogakuFusoku(String shoyogakuFusoku) {
        this.shoyogakuFusoku = shoyogakuFusoku;
    }

    public String getFixedShoyogakuFusoku() {
        return fixedShoyogakuFusoku;
    }

    public void setFixedShoyogakuFusoku(String fixedShoyogakuFusoku) {
        this.fixedShoyogakuFusoku = fixedShoyogakuFusoku;
    }

    public String getDepositMargin() {
        return depositMargin;
    }

    public void setDepositMargin(String depositMargin) {
        this.depositMargin = depositMargin;
    }
}
