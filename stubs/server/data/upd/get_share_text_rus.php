Читайте ведические писания в Gitabase Reader: http://bookreader.example/download
