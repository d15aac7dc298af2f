/*
 * Holds one scanned file as display-ready strings plus its byte size as a number, so the UI can
 * show text while selection totals are summed from the long. Only the selection and the
 * group-start flag can change after construction.
 */
package com.bridaro.duplicatefilecleaner;

public class FileItem {

    private String fileName;
    /**
     * A document URI string, parsed back into a Uri for opening, deleting and display.
     */
    private String filePath;
    /**
     * Preformatted text such as "1.5 KB"; fileSizeNumber holds the same size in bytes for
     * arithmetic.
     */
    private String fileSize;
    private String fileType;
    private String fileDateModified;
    private long fileSizeNumber;
    private boolean isSelected;
    /**
     * True for the first file read in each group of identical content; FileAdapter shows a marker
     * for it.
     */
    private boolean colorFlagEnabled;

    public FileItem(String fileName, String filePath, String fileSize, String fileType, String fileDateModified, long fileSizeNumber, boolean isSelected, boolean colorFlagEnabled){
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.fileDateModified = fileDateModified;
        this.fileSizeNumber = fileSizeNumber;
        this.isSelected = isSelected;
        this.colorFlagEnabled = colorFlagEnabled;
    }

    public String getFileName(){
        return fileName;
    }

    public String getFilePath(){
        return filePath;
    }


    public String getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileDateModified() {
        return fileDateModified;
    }

    public long getFileSizeNumber() {
        return fileSizeNumber;
    }

    public boolean getIsSelected(){
        return isSelected;
    }

    public void setSelected(boolean selected){
        this.isSelected = selected;
    }

    public boolean getColorFlagEnabled(){
        return colorFlagEnabled;
    }

    public void setColorFlagEnabled(boolean colorFlagEnabled){
        this.colorFlagEnabled = colorFlagEnabled;
    }

}
