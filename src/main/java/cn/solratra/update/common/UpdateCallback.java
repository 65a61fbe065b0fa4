package cn.solratra.update.common;

//界面关闭后回调
    public interface UpdateCallback {
    //关闭下载view
        void onClose();
    }
