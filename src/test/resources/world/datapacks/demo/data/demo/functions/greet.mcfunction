$score64 players set G count $(n)
