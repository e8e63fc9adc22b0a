/*
 * Groups three results, orderResult, totalRequest and additional, each a Data holding two ints,
 * result_code and status. All three slots are null until set, and each setter keeps the object it
 * is given.
 */
package jp.co.welrito.pflashad.utils.items;

public class InquiryMenuResultItem {

    private Data orderResult;
    private Data totalRequest;
    private Data additional;

    public Data getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(Data orderResult) {
        this.orderResult = orderResult;
    }

    public Data getTotalRequest() {
        return totalRequest;
    }

    public void setTotalRequest(Data totalRequest) {
        this.totalRequest = totalRequest;
    }

    public Data getAdditional() {
        return additional;
    }

    public void setAdditional(Data additional) {
        this.additional = additional;
    }

    /**
     * Static nested, so a Data can be created without an outer instance; both ints start at 0.
     */
    public static class Data {
        private  int result_code;
        private int status;

        public int getResult_code() {
            return result_code;
        }

        public void setResult_code(int result_code) {
            this.result_code = result_code;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
