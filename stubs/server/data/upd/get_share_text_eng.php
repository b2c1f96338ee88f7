Read the Vedic scriptures with Gitabase Reader: http://bookreader.example/download
