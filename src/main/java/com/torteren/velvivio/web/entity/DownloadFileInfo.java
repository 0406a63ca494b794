/*
 * Holds a downloadable file's path, name, icon name, icon resource int and id. All are set once in
 * the constructor and read through Get methods, and none can be changed after construction.
 */
package com.torteren.velvivio.web.entity;

public class DownloadFileInfo {
    private String m_Path;	// 文件路径
    private String m_Name;	// 视频文件名
    private String m_IconName;  // 图标名
    private int m_Icon;	// 视频缩略图资源
    private int m_Id;

    /**
     * Stores each argument as given, with no checks.
     */
    public DownloadFileInfo(String Path, String Name, String IconName,int Icon, int Id){
        m_Path=Path;
        m_Name=Name;
        m_IconName=IconName;
        m_Icon=Icon;
        m_Id=Id;
    }

    public String GetPath() {
        return m_Path;
    }

    // 视频名
    public String GetName() {
        return m_Name;
    }

    // 图标名
    public String GetIconName() {
        return m_IconName;
    }

    // 视频缩略图资源
    public int GetIcon() {
        return m_Icon;
    }

    // 资源ID
    public int GetId() {
        return m_Id;
    }
}
