/*
 * Holds a mark string and a list of file entries. Each FileInfo is identified only by fileId:
 * equality, hashing and ordering all ignore filePath.
 */
package com.bean;

import java.util.ArrayList;

public class DataDBean {
    public String mark;
    public ArrayList<FileInfo> list;

    public static class FileInfo implements Comparable<FileInfo> {

        public String filePath;

        public String fileId;

        /**
         * Hashes only fileId, with a null id contributing 0, which matches equals.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((fileId == null) ? 0 : fileId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            FileInfo other = (FileInfo) obj;
            if (fileId == null) {
                if (other.fileId != null) return false;
            } else if (!fileId.equals(other.fileId)) return false;
            return true;
        }

        /**
         * A null fileId sorts before any non-null one. Non-null ids go through an exact equals
         * check first and only then compareToIgnoreCase, so "A" against "a" returns 0 here
         * although equals reports them different.
         */
        @Override
        public int compareTo(FileInfo another) {
            if (fileId == null) {
                if (another.fileId != null) return -1;
            } else if (another.fileId == null) {
                return 1;
            } else if (!fileId.equals(another.fileId)) {
                return fileId.compareToIgnoreCase(another.fileId);
            }
            return 0;
        }

    }
}
