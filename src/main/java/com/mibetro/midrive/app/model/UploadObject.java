/*
 * Collects what a form submission needs: the files the user picked, the selected device, the
 * attachment names sent as form parameters, and the contact, description, category and time of the
 * issue. Each file is a FileBean identified by a type code and a name. appendFileList refuses a
 * second entry with the same pair, while removeFile and the getFileBean overloads find entries by
 * type, by name fragment or by list position. Type 4 may occur several times, so removing it and
 * filtering for it key on the name; other types are removed by type alone.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class UploadObject {
    /**
     * Log tag for the debug lines that appendFileList writes.
     */
    private static final String TAG = UploadObject.class.getName();
    /**
     * 用户选择上传的文件列表
     */
    private List<FileBean> uploadFileList;

    /**
     * 选中的设备
     */
    private PlatformDevice mSelect;

    /**
     * 设备日志文件名，用在表单提交的参数内;cdn
     */
    private String attachmentCdnDeviceLogName;

    /**
     * 运行日志文件，用在表单提交的参数内
     */
    private String attachmentCdnAppLogName;

    /**
     * 视频文件，用在表单提交的参数内
     */
    private String attachmentCdnVideoName;

    /**
     * 图片文件，用在表单提交的参数内
     */
    private List<String> attachmentCdnPictureNames;

    /**
     * 邮箱或者电话
     */
    private String contact;

    /**
     * 问题描述
     */
    private String content;

    /**
     * 问题类型
     */
    private Integer category = 0;

    /**
     * 问题发生时间点
     */
    private Long occurrenceTime;

    /**
     * cdn等配置码
     */
    private String attachmentCdnConfigCode;


    /**
     * True once at least one file is queued; a null list counts as empty through
     * getUploadFileList.
     */
    public boolean needUpload() {
        return !getUploadFileList().isEmpty();
    }

    public PlatformDevice getSelect() {
        return mSelect;
    }

    public void setSelect(PlatformDevice select) {
        this.mSelect = select;
    }

    /**
     * Never returns null: a null field yields a fresh empty ArrayList that is not stored, so
     * additions to it are lost unless passed to setUploadFileList.
     */
    public List<FileBean> getUploadFileList() {
        return uploadFileList == null ? new ArrayList<>() : uploadFileList;
    }

    public void setUploadFileList(List<FileBean> uploadFileList) {
        this.uploadFileList = uploadFileList;
    }

    /**
     * @return true 表示同类型同名文件已存在，未添加
     */
    public boolean appendFileList(FileBean fileBean) {
        // A file is a duplicate only when both type and name match exactly; for example, type-4
        // entries "a.jpg" and "b.jpg" both go in, but adding "a.jpg" again returns true and leaves
        // the list unchanged.
        List<FileBean> uploadFileList = getUploadFileList();
        for (FileBean fb : uploadFileList) {
            if (fb.getFileType() == fileBean.getFileType()) {
                if (fb.getFileName().equals(fileBean.getFileName())) {
                    AppLogger.debugTag(TAG, "===> add return");
                    return true;
                }
            }
        }
        uploadFileList.add(fileBean);
        // Storing the list back matters when the field was null, because getUploadFileList then
        // returned a new list that would otherwise be dropped.
        setUploadFileList(uploadFileList);
        AppLogger.debugTag(TAG, "===> " + getUploadFileList().size());
        return false;
    }

    /**
     * Removes at most one entry. fileName is read only when fileType is 4, so null is accepted for
     * every other type, where the first entry of that type is removed.
     */
    public void removeFile(int fileType, String fileName) {
        if (getUploadFileList().isEmpty()) {
            return;
        }

        for (FileBean fb : getUploadFileList()) {
            // 图片类型需按文件名匹配，其他类型只按类型匹配
            if(fb.getFileType() == 4){
                // For type 4 the stored name must contain fileName, so removeFile(4, "a") drops
                // whichever of "a.jpg" or "data.png" comes first.
                if (fb.getFileType() == fileType && fb.getFileName().contains(fileName)) {
                    AppLogger.debugTag(TAG, "===> remove upload file name ::" + fileName);
                    getUploadFileList().remove(fb);
                    // Leaving the loop right after the removal keeps the for-each from continuing
                    // over the list it has just changed.
                    break;
                }
            }else{
                if (fb.getFileType() == fileType) {
                    getUploadFileList().remove(fb);
                    break;
                }
            }

        }
    }

    /**
     * First entry of the given type in list order, or null if there is none.
     */
    public FileBean getFileBean(int fileType) {

        for (FileBean fb : getUploadFileList()) {
            if (fb.getFileType() == fileType) {
                return fb;
            }
        }
        return null;
    }

    public FileBean getFileBean(int fileType, String fileName) {

        for (FileBean fb : getUploadFileList()) {
            // The containment runs the other way from removeFile: the passed fileName must contain
            // the stored name, so a query of "/tmp/a.jpg" finds a stored "a.jpg", but not the
            // reverse. fileName must be non-null once an entry of the right type is reached.
            if (fb.getFileType() == fileType  && fileName.contains(fb.getFileName())) {
                return fb;
            }
        }
        return null;
    }

    /**
     * Looks up by list position: fileCount must be a valid index into the upload list, or List.get
     * throws IndexOutOfBoundsException. The entry is returned only if its type also equals
     * fileType; otherwise the result is null.
     */
    public FileBean getFileBean(int fileType, int fileCount) {
        FileBean fb = getUploadFileList().get(fileCount);
        if (fb != null && fileType == fb.getFileType()) {
            return fb;
        } else {
            return null;
        }
    }

    public String getAttachmentCdnDeviceLogName() {
        return attachmentCdnDeviceLogName;
    }

    public void setAttachmentCdnDeviceLogName(String attachmentCdnDeviceLogName) {
        this.attachmentCdnDeviceLogName = attachmentCdnDeviceLogName;
    }

    public String getAttachmentCdnAppLogName() {
        return attachmentCdnAppLogName;
    }

    public void setAttachmentCdnAppLogName(String attachmentCdnAppLogName) {
        this.attachmentCdnAppLogName = attachmentCdnAppLogName;
    }

    public String getAttachmentCdnVideoName() {
        return attachmentCdnVideoName;
    }

    public void setAttachmentCdnVideoName(String attachmentCdnVideoName) {
        this.attachmentCdnVideoName = attachmentCdnVideoName;
    }

    public List<String> getAttachmentCdnPictureNames() {
        return attachmentCdnPictureNames == null ? new ArrayList<>() : attachmentCdnPictureNames;
    }

    public void setAttachmentCdnPictureNames(List<String> attachmentCdnPictureNames) {
        this.attachmentCdnPictureNames = attachmentCdnPictureNames;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A category set to null reads back as 0, the same as the field's initial value.
     */
    public Integer getCategory() {
        return category == null ? 0 : category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public Long getOccurrenceTime() {
        return occurrenceTime;
    }

    public void setOccurrenceTime(Long occurrenceTime) {
        this.occurrenceTime = occurrenceTime;
    }

    /**
     * Builds a new list of the type-4 entries on each call, so adding to or removing from the
     * result leaves the upload list as it was.
     */
    public List<FileBean> getImgFileBean() {
        List<FileBean> fileList = new ArrayList<>();
        for (FileBean fb : getUploadFileList()) {
            if (fb.getFileType() == 4) {
                fileList.add(fb);
            }
        }
        return fileList;
    }

    /**
     * 清空问题发生时间点及对应类型的文件
     */
    public void clearDeviceLogTimeMsg(){
        occurrenceTime = null;
        // Type 1 is not 4, so removeFile matches on type alone and never reads the null name; only
        // the first type-1 entry is removed.
        removeFile(1,null);
    }

    /**
     * One queued file: a name and type code that identify it in the upload list, plus an optional
     * path and content type. setContentType and setFilePath return the bean so they can be
     * chained, as in new FileBean(name, type).setFilePath(path).
     */
    public static class FileBean{
        /**
         * 文件名
         */
        private String fileName;

        public String getContentType() {
            return contentType;
        }

        public FileBean setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * contentType
         */
        private String contentType;

        public String getFilePath() {
            return filePath;
        }

        public FileBean setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * 文件路径
         */
        private String filePath;

        /**
         * 文件类型
         */
        private int fileType;

        /**
         * Path and content type stay null until their chaining setters are called.
         */
        public FileBean(String fileName, int fileType) {
            this.fileName = fileName;
            this.fileType = fileType;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }
    }

    public String getAttachmentCdnConfigCode() {
        return attachmentCdnConfigCode;
    }

    public void setAttachmentCdnConfigCode(String attachmentCdnConfigCode) {
        this.attachmentCdnConfigCode = attachmentCdnConfigCode;
    }
}
